// Stand-in for the host class net.minecraft.nbt.CompoundTag: a plain replacement, not the original.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** A map of names to tags. Getters give 0 / "" / empty when the key is missing or of another type. */
public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so writing and toString follow it; the game uses a HashMap, whose
     * order is unspecified.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** The tag stored under the key, or null. */
    public Tag get(String key) {
        return tags.get(key);
    }

    // getAllKeys
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    // isEmpty
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    // put
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    // putByte
    public void m_128344_(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    // putInt
    public void m_128405_(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    // putLong
    public void m_128356_(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    // putFloat
    public void m_128350_(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    // putDouble
    public void m_128347_(String key, double value) {
        tags.put(key, DoubleTag.m_128500_(value));
    }

    // putString
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    // putBoolean (stored as a byte 0/1)
    public void m_128379_(String key, boolean value) {
        tags.put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    // putIntArray
    public void m_128385_(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    // putUUID (an int array of four)
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    // hasUUID
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.getAsIntArray().length == 4;
    }

    // getUUID
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag array) || array.getAsIntArray().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
        }
        int[] v = array.getAsIntArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    // contains
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    // contains(key, type); type 99 matches any number
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        // A missing key with type 0 gives false here; the game reports 0 for a missing key, so it
        // answers true.
        if (tag == null) return false;
        if (tag.getId() == type) return true;
        return type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    private Number number(String key) {
        // Number conversions truncate, so a double -1.5 reads as int -1; the game floors float and
        // double tags to -2.
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0;
    }

    // getByte
    public byte m_128445_(String key) {
        return number(key).byteValue();
    }

    // getInt
    public int m_128451_(String key) {
        return number(key).intValue();
    }

    // getLong
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    // getFloat
    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    // getDouble
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    // getBoolean
    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    // getString
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    // getIntArray: an empty array when missing or of another type
    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag array ? array.getAsIntArray() : new int[0];
    }

    // getCompound: a fresh, detached compound when missing
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getList(key, element type): a fresh empty list when missing or of another element type
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    // remove
    public void m_128473_(String key) {
        tags.remove(key);
    }

    // copy (deep)
    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    /**
     * Only nesting depth is limited; the game also counts read bytes against a size quota.
     */
    static CompoundTag readPayload(DataInput in, int depth) throws IOException {
        CompoundTag tag = new CompoundTag();
        byte type;
        while ((type = in.readByte()) != TAG_END) {
            String key = in.readUTF();
            tag.tags.put(key, Tag.read(type, in, depth + 1));
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys stay unsorted and unquoted; the game's text form sorts keys and quotes those that
        // need it.
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
