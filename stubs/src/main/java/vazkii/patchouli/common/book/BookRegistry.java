// Stand-in for the host class vazkii.patchouli.common.book.BookRegistry: a plain replacement, not the original.
package vazkii.patchouli.common.book;

public class BookRegistry {
}
