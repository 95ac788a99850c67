// Stand-in for the host class vazkii.patchouli.client.book.BookEntry: a plain replacement, not the original.
package vazkii.patchouli.client.book;

public class BookEntry {
}
