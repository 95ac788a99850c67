// Stand-in for the host class net.minecraft.ResourceLocationException: a plain replacement, not the original.
package net.minecraft;

/** Thrown for a resource location with characters outside the allowed set. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
