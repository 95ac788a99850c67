/*
 * Keeps a list of registered Teleporters inside one remote stack's tag, as flat indexed keys plus
 * a count, together with pairing metadata between those entries. add appends entries at index
 * count, and get reads them back as Entry snapshots, which every lookup here builds on. A pair is
 * stored as each side's location rather than its index, so find has to search for a partner again.
 * applyServerAction changes the live Teleporter block entities first and then copies the result
 * into the stored pairing metadata.
 */
package com.galtalin.vault.teleporter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stored Teleporter registry inside one remote stack's tag. */
public final class TeleporterRemoteData {
    /**
     * Hard cap on entries; count clamps any stored count to this, so indices 60 and up are never
     * visible.
     */
    public static final int MAX_ENTRIES = 60;

    private static final String COUNT = "GaltalinTeleporterCount";
    /**
     * Keys are flat: ROOT + index + field. For example, index 3 with field "X" becomes
     * "GaltalinTeleporterNode3X". Renaming either prefix orphans data already stored on existing
     * remotes.
     */
    private static final String ROOT = "GaltalinTeleporterNode";

    public static final class Entry {
        public final int index;
        public final String name;
        public final String dimension;
        public final int x, y, z;
        public final boolean paired;
        /**
         * Pair fields record the partner's dimension and coordinates; they mean something only
         * while paired is true.
         */
        public final String pairDimension;
        public final int pairX, pairY, pairZ;

        private Entry(int index, String name, String dimension, int x, int y, int z,
              boolean paired, String pairDimension, int pairX, int pairY, int pairZ) {
            this.index = index;
            this.name = name;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.paired = paired;
            this.pairDimension = pairDimension;
            this.pairX = pairX;
            this.pairY = pairY;
            this.pairZ = pairZ;
        }
    }

    private TeleporterRemoteData() {
    }

    private static String key(int index, String field) {
        return ROOT + index + field;
    }

    /**
     * A null stack counts as empty, and the stored value is clamped into 0..MAX_ENTRIES, so 75
     * reads as 60 and -3 reads as 0.
     */
    public static int count(ItemStack stack) {
        if (stack == null) {
            return 0;
        }
        int value = stack.m_41784_().m_128451_(COUNT);
        if (value < 0) {
            value = 0;
        }
        if (value > MAX_ENTRIES) {
            value = MAX_ENTRIES;
        }
        return value;
    }

    public static Entry get(ItemStack stack, int index) {
        // Out-of-range indices give null before the tag is touched, and so does any index on a
        // null stack, because count is 0.
        if (index < 0 || index >= count(stack)) {
            return null;
        }
        CompoundTag tag = stack.m_41784_();
        String name = tag.m_128461_(key(index, "Name"));
        // A blank stored name falls back to a one-based label, so index 0 reads as "Teleporter 1".
        if (name == null || name.isEmpty()) {
            name = "Teleporter " + (index + 1);
        }
        return new Entry(
                index,
                name,
                tag.m_128461_(key(index, "Dim")),
                tag.m_128451_(key(index, "X")),
                tag.m_128451_(key(index, "Y")),
                tag.m_128451_(key(index, "Z")),
                tag.m_128471_(key(index, "Paired")),
                tag.m_128461_(key(index, "PairDim")),
                tag.m_128451_(key(index, "PairX")),
                tag.m_128451_(key(index, "PairY")),
                tag.m_128451_(key(index, "PairZ")));
    }

    /**
     * Linear scan for an exact dimension and coordinate match; returns the first matching index or
     * -1.
     */
    public static int find(ItemStack stack, String dimension, int x, int y, int z) {
        for (int i = 0, n = count(stack); i < n; i++) {
            Entry entry = get(stack, i);
            if (same(entry, dimension, x, y, z)) {
                return i;
            }
        }
        return -1;
    }

    /** @return index of the existing/new entry, -2 if full, or -1 on missing arguments. */
    public static int add(ItemStack stack, Level level, BlockPos pos) {
        if (stack == null || level == null || pos == null) {
            return -1;
        }
        String dimension = dimension(level);
        // Registering the same block twice returns the first index instead of adding a duplicate;
        // callers compare against an earlier find to tell the two cases apart.
        int existing = find(stack, dimension, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        if (existing >= 0) {
            return existing;
        }
        // New entries go at the end, so a remote with 60 entries reports -2 here.
        int index = count(stack);
        if (index >= MAX_ENTRIES) {
            return -2;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(key(index, "Name"), "Teleporter " + (index + 1));
        tag.m_128359_(key(index, "Dim"), dimension);
        tag.m_128405_(key(index, "X"), pos.m_123341_());
        tag.m_128405_(key(index, "Y"), pos.m_123342_());
        tag.m_128405_(key(index, "Z"), pos.m_123343_());
        tag.m_128379_(key(index, "Paired"), false);
        // The count is raised only after the entry's fields are written, which is what makes the
        // new index readable by get and find.
        tag.m_128405_(COUNT, index + 1);

        // If the block is already linked and its partner is registered, the new entry inherits
        // pair metadata. The partner is searched in this level's dimension, at the link
        // coordinates the block reports.
        BlockEntity block = level.m_7702_(pos);
        if (block instanceof TeleporterBlockEntity teleporter && teleporter.isLinked()) {
            int partner = find(stack, dimension, teleporter.getLinkX(), teleporter.getLinkY(), teleporter.getLinkZ());
            if (partner >= 0) {
                setPairMetadata(stack, index, partner);
            }
        }
        return index;
    }

    /**
     * Invalid indices are ignored; a name that is empty after cleaning resets to the default
     * "Teleporter N" label.
     */
    public static void rename(ItemStack stack, int index, String name) {
        if (get(stack, index) == null) {
            return;
        }
        String clean = cleanName(name);
        if (clean.isEmpty()) {
            clean = "Teleporter " + (index + 1);
        }
        stack.m_41784_().m_128359_(key(index, "Name"), clean);
    }

    /**
     * Drops characters below code 32 and the section sign, stops once 32767 characters are kept,
     * then trims; null gives an empty string. Example: "  §aHub\n" keeps "  aHub", which trims to
     * "aHub".
     */
    public static String cleanName(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < raw.length() && out.length() < 32767; i++) {
            char ch = raw.charAt(i);
            if (ch >= 32 && ch != '§') {
                out.append(ch);
            }
        }
        return out.toString().trim();
    }

    /**
     * Makes first and second each other's only partner; both must be valid, distinct indices.
     * Example: with 0 and 1 paired, pairing 1 with 2 clears 1 and 2, then clears 0 because it
     * points at 1, then writes 1 to 2 and 2 to 1.
     */
    public static void setPairMetadata(ItemStack stack, int first, int second) {
        Entry a = get(stack, first);
        Entry b = get(stack, second);
        if (a == null || b == null || first == second) {
            return;
        }
        // a and b were read before clearing, but writePair uses only their location fields, which
        // clearing leaves unchanged.
        clearPairMetadata(stack, first);
        clearPairMetadata(stack, second);
        // A Teleporter can have only one partner.
        clearBackReference(stack, a);
        clearBackReference(stack, b);
        CompoundTag tag = stack.m_41784_();
        writePair(tag, first, b);
        writePair(tag, second, a);
    }

    /**
     * Unpairs every entry whose stored pair location equals the partner's location, so no third
     * entry keeps pointing at it.
     */
    private static void clearBackReference(ItemStack stack, Entry partner) {
        for (int i = 0, n = count(stack); i < n; i++) {
            Entry entry = get(stack, i);
            if (entry != null && entry.paired && samePair(entry, partner.dimension, partner.x, partner.y, partner.z)) {
                clearPairMetadata(stack, i);
            }
        }
    }

    private static void writePair(CompoundTag tag, int index, Entry other) {
        tag.m_128379_(key(index, "Paired"), true);
        tag.m_128359_(key(index, "PairDim"), other.dimension);
        tag.m_128405_(key(index, "PairX"), other.x);
        tag.m_128405_(key(index, "PairY"), other.y);
        tag.m_128405_(key(index, "PairZ"), other.z);
    }

    /**
     * Setting paired to false is enough for samePair and partnerIndex to ignore the entry, because
     * both test that flag first.
     */
    public static void clearPairMetadata(ItemStack stack, int index) {
        if (get(stack, index) == null) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(key(index, "Paired"), false);
        tag.m_128473_(key(index, "PairDim"));
        tag.m_128473_(key(index, "PairX"));
        tag.m_128473_(key(index, "PairY"));
        tag.m_128473_(key(index, "PairZ"));
    }

    /**
     * Returns -1 when the entry is missing, unpaired, or its stored partner location is no longer
     * among the entries.
     */
    public static int partnerIndex(ItemStack stack, int index) {
        Entry entry = get(stack, index);
        if (entry == null || !entry.paired) {
            return -1;
        }
        return find(stack, entry.pairDimension, entry.pairX, entry.pairY, entry.pairZ);
    }

    public static boolean same(Entry entry, String dimension, int x, int y, int z) {
        return entry != null && eq(entry.dimension, dimension)
                && entry.x == x && entry.y == y && entry.z == z;
    }

    private static boolean samePair(Entry entry, String dimension, int x, int y, int z) {
        return entry != null && entry.paired && eq(entry.pairDimension, dimension)
                && entry.pairX == x && entry.pairY == y && entry.pairZ == z;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Falls back to "minecraft:overworld" when the level or any part of its dimension key is null.
     */
    public static String dimension(Level level) {
        return level == null || level.m_46472_() == null || level.m_46472_().m_135782_() == null
                ? "minecraft:overworld"
                : level.m_46472_().m_135782_().toString();
    }

    /**
     * Applies a client request to the remote stack on the server and returns feedback text, or null.
     */
    public static String applyServerAction(
            ServerPlayer player, ItemStack stack, int action, int first, int second, String text) {
        if (player == null || stack == null) {
            return null;
        }
        // The feedback reads the name back after renaming, so a blank request reports the default
        // label it was reset to.
        if (action == TeleporterRemoteActionPacket.RENAME) {
            Entry entry = get(stack, first);
            if (entry == null) {
                return null;
            }
            rename(stack, first, text);
            return "Renamed to " + get(stack, first).name + '.';
        }

        // Unlinking needs the Teleporter's block entity loaded in its stored dimension; otherwise
        // a message is returned and nothing stored changes.
        if (action == TeleporterRemoteActionPacket.UNLINK) {
            Entry entry = get(stack, first);
            if (entry == null) {
                return null;
            }
            ServerLevel level = levelFor(player, entry.dimension);
            if (level == null) {
                return "That Teleporter's dimension is unavailable.";
            }
            BlockPos pos = new BlockPos(entry.x, entry.y, entry.z);
            BlockEntity block = level.m_7702_(pos);
            if (!(block instanceof TeleporterBlockEntity teleporter)) {
                return "That Teleporter is not currently loaded.";
            }
            // The live block and any partner that links back to it are unlinked before the stored
            // metadata is touched.
            detachExistingPartner(level, teleporter, pos);
            // The partner index must be read before clearing, because partnerIndex returns -1 once
            // first is unpaired.
            int partner = partnerIndex(stack, first);
            clearPairMetadata(stack, first);
            if (partner >= 0) clearPairMetadata(stack, partner);
            return "Teleporter link removed.";
        }

        // Everything below handles PAIR; unknown codes return null with no change.
        if (action != TeleporterRemoteActionPacket.PAIR) {
            return null;
        }
        Entry firstEntry = get(stack, first);
        Entry secondEntry = get(stack, second);
        if (firstEntry == null || secondEntry == null || first == second) {
            return null;
        }
        if (!eq(firstEntry.dimension, secondEntry.dimension)) {
            return "Teleporters must be in the same dimension to pair.";
        }
        ServerLevel level = levelFor(player, firstEntry.dimension);
        if (level == null) {
            return "That dimension is unavailable.";
        }

        BlockPos firstPos = new BlockPos(firstEntry.x, firstEntry.y, firstEntry.z);
        BlockPos secondPos = new BlockPos(secondEntry.x, secondEntry.y, secondEntry.z);
        BlockEntity firstBlock = level.m_7702_(firstPos);
        BlockEntity secondBlock = level.m_7702_(secondPos);
        if (!(firstBlock instanceof TeleporterBlockEntity firstTeleporter)
                || !(secondBlock instanceof TeleporterBlockEntity secondTeleporter)) {
            return "Both Teleporters must be loaded before their link can be changed.";
        }
        // Each side is first detached from any previous partner, so that old partner does not keep
        // a one-way link to it.
        detachExistingPartner(level, firstTeleporter, firstPos);
        detachExistingPartner(level, secondTeleporter, secondPos);
        firstTeleporter.linkTo(secondPos);
        secondTeleporter.linkTo(firstPos);
        setPairMetadata(stack, first, second);
        return get(stack, first).name + " linked to " + get(stack, second).name + '.';
    }

    /**
     * Unlinks the teleporter, and also its current link target, but only when that target links
     * back to pos; a target that has since linked elsewhere keeps its link. The target is looked
     * up in the same level.
     */
    private static void detachExistingPartner(
            ServerLevel level, TeleporterBlockEntity teleporter, BlockPos pos) {
        if (level == null || teleporter == null || !teleporter.isLinked()) {
            return;
        }
        BlockPos oldPartner = new BlockPos(teleporter.getLinkX(), teleporter.getLinkY(), teleporter.getLinkZ());
        BlockEntity block = level.m_7702_(oldPartner);
        if (block instanceof TeleporterBlockEntity partner && partner.isLinkedBackTo(pos)) {
            partner.unlink();
        }
        teleporter.unlink();
    }

    /**
     * Resolves a dimension id string to the server's level. Returns null when the player, its
     * server, the string or the parsed id is null, and otherwise whatever the server returns for
     * that key.
     */
    private static ServerLevel levelFor(ServerPlayer player, String dimension) {
        if (player == null || player.m_20194_() == null || dimension == null) {
            return null;
        }
        ResourceLocation id = ResourceLocation.m_135820_(dimension);
        if (id == null) {
            return null;
        }
        var key = ResourceKey.m_135785_(Registries.f_256858_, id);
        return player.m_20194_().m_129880_(key);
    }
}
