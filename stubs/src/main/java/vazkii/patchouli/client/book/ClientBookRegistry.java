// Stand-in for the host class vazkii.patchouli.client.book.ClientBookRegistry: a plain replacement, not the original.
package vazkii.patchouli.client.book;

public class ClientBookRegistry {
}
