/*
 * Shows the teleporter entries stored on the item in one hand as a staggered grid of nodes, draws
 * routed right-angle lines between paired entries, and lets the player link, unlink and rename
 * entries. Each frame m_88315_ derives the panel and content area from the screen size, eases the
 * scroll offset, places a NodeRect for every entry, and builds one ConnectionPath per pair; the
 * lane searches score candidates against those rectangles and against paths already built that
 * frame. Lines, crossing bridges and then nodes are drawn in that order. The mouse handler repeats
 * the same geometry to hit-test, changes the item data locally, and sends the matching action
 * through TeleporterRemoteNetworking.sendAction. Selection, the rename draft, scroll, double-click
 * timing and the name marquee are shared fields, and commitRename runs before any selection change
 * so a pending rename is stored and sent first.
 */
package com.galtalin.vault.teleporter.client;

import com.galtalin.vault.teleporter.TeleporterRemoteData;
import com.galtalin.vault.teleporter.TeleporterRemoteNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class TeleporterRemoteScreen extends Screen {
    private static final int NODE_W = 100;
    private static final int NODE_H = 25;
    /**
     * Vertical distance between grid rows; each node is 25 tall, so rows leave at least 19 px for
     * routing, less the stagger from COLUMN_Y_OFFSET.
     */
    private static final int ROW_STEP = 44;
    /**
     * Extra downward offset per column index, giving the grid its stagger; it has three entries,
     * which matches the largest value columnCount returns.
     */
    private static final int[] COLUMN_Y_OFFSET = { 0, 12, 5 };
    private static final double SCROLL_STEP = 12.0D;
    /**
     * Fraction of the remaining distance to scrollTarget that scrollVisual covers each frame.
     */
    private static final double SCROLL_EASE = 0.28D;
    /**
     * Minimum gap, in pixels, that routes keep from node edges and from each other; it also sets
     * the stub length (clearance + 1) and the proximity penalties.
     */
    private static final int ROUTE_CLEARANCE = 4;
    /**
     * Pixel step between candidate positions tried by the lane and track searches.
     */
    private static final int ROUTE_SEARCH_STEP = 4;
    /**
     * Marquee speed for names too wide for their node; at 38 px/s a 98 px loop repeats about every
     * 2.6 s.
     */
    private static final double NAME_SCROLL_PX_PER_SECOND = 38.0D;
    private static final int NAME_SCROLL_GAP = 18;

    /**
     * Only the hand is kept; currentStack reads the stack from it again on each frame and click.
     */
    private final InteractionHand hand;

    /**
     * Index of the first node picked for linking, or -1 when nothing is picked.
     */
    private int selected = -1;
    /**
     * Index of the node whose name is being edited, or -1; draftName holds the text typed so far.
     */
    private int editing = -1;
    private String draftName = "";
    /**
     * Scroll has two values: the wheel moves scrollTarget at once and m_88315_ eases scrollVisual
     * toward it. Hit-testing uses the rounded scrollVisual so clicks match what is on screen.
     */
    private double scrollTarget;
    private double scrollVisual;
    /**
     * Node and time of the last left click, used to detect a double click on a name within 340 ms.
     */
    private int lastClickNode = -1;
    private long lastClickMillis;
    /**
     * Node whose name is scrolling and when it started; marqueeSeenThisFrame lets a frame with no
     * scrolling name reset both.
     */
    private int marqueeNode = -1;
    private long marqueeStartMillis;
    private boolean marqueeSeenThisFrame;

    public TeleporterRemoteScreen(ItemStack stack, InteractionHand hand) {
        super(Component.m_237113_("Arctanian Teleporter Network"));
        this.hand = hand;
    }

    /**
     * Looked up on every call, so each frame and click works on whatever stack is in the hand at
     * that moment; when f_91074_ is null, an ItemStack.f_41583_ is returned instead of
     * dereferencing it.
     */
    private ItemStack currentStack() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return ItemStack.f_41583_;
        return minecraft.f_91074_.m_21120_(hand);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);

        // Panel width is clamped to 330..566 and height to 230..356, keeping a 12 px margin where
        // the screen allows: a 400-wide screen gives 376, a 1000-wide one gives 566. On screens
        // narrower than 354 the minimum wins and x becomes negative.
        int panelW = Math.min(566, Math.max(330, this.f_96543_ - 24));
        int panelH = Math.min(356, Math.max(230, this.f_96544_ - 24));
        int x = (this.f_96543_ - panelW) / 2;
        int y = (this.f_96544_ - panelH) / 2;
        int right = x + panelW;
        int bottom = y + panelH;

        // Three layered fills: outer frame, inner body, then a title band 26 px tall.
        graphics.m_280509_(x, y, right, bottom, 0xE70A1014);
        graphics.m_280509_(x + 2, y + 2, right - 2, bottom - 2, 0xF0152227);
        graphics.m_280509_(x + 5, y + 5, right - 5, y + 31, 0xF01A2D32);
        border(graphics, x, y, panelW, panelH, 0xFF58F4F1);
        border(graphics, x + 3, y + 3, panelW - 6, panelH - 6, 0x6642C8C6);

        drawCentered(graphics, "TELEPORTER NETWORK", (x + right) / 2, y + 10, 0xFFBFFFFF);
        drawCentered(graphics, "Left-click two nodes: link   |   Right-click: unlink", (x + right) / 2, y + 34, 0xFF91AEB2);
        drawCentered(graphics, "Double-click a name: rename   |   Mouse wheel: scroll", (x + right) / 2, y + 45, 0xFF78999D);

        // The content area starts 64 px below the panel top and ends 24 px above its bottom;
        // m_6375_ and m_6050_ repeat these offsets and must stay in step with them.
        int contentTop = y + 64;
        int contentBottom = bottom - 24;
        ItemStack stack = currentStack();
        int count = TeleporterRemoteData.count(stack);
        double viewportMax = maxScroll(count, x, panelW, contentTop, contentBottom);
        // Both scroll values are clamped every frame because the entry count or screen size may
        // have changed since the last one, which shrinks the range.
        if (scrollTarget < 0.0D) scrollTarget = 0.0D;
        if (scrollTarget > viewportMax) scrollTarget = viewportMax;
        if (scrollVisual < 0.0D) scrollVisual = 0.0D;
        if (scrollVisual > viewportMax) scrollVisual = viewportMax;
        // Ease the visible scroll position towards the target
        double diff = scrollTarget - scrollVisual;
        // Below 0.05 px the value snaps, so the easing ends instead of creeping forever. Example:
        // with target 12 and visual 0, the visual moves to 3.36, then to about 5.78.
        if (Math.abs(diff) < 0.05D) scrollVisual = scrollTarget;
        else scrollVisual += diff * SCROLL_EASE;
        int scroll = (int) Math.round(scrollVisual);

        // connections is also passed to every path builder as placedRoutes, so each new path
        // avoids the ones built before it and the result depends on entry order.
        List<ConnectionPath> connections = new ArrayList<>();
        List<NodeRect> rects = new ArrayList<>();
        // Every node gets a rectangle, including scrolled-off ones, because the rectangles serve
        // as routing obstacles as well as drawing positions.
        for (int i = 0; i < count; i++) {
            int[] pos = nodePosition(i, x, panelW, contentTop);
            rects.add(new NodeRect(i, pos[0], pos[1] - scroll, NODE_W, NODE_H));
        }

        // Marks unordered pairs (smaller index first) so a pair found from both ends is routed
        // only once.
        boolean[][] drawn = new boolean[Math.max(1, count)][Math.max(1, count)];
        int columns = columnCount(panelW);
        for (int i = 0; i < count; i++) {
            // A partner that is out of range or the entry itself yields no line.
            int partner = resolvePartner(stack, i, count);
            if (partner < 0 || partner >= count || partner == i) continue;
            int a = Math.min(i, partner);
            int b = Math.max(i, partner);
            if (drawn[a][b]) continue;
            drawn[a][b] = true;

            NodeRect first = rects.get(i);
            NodeRect second = rects.get(partner);
            boolean firstVisible = fullyVisible(first, contentTop, contentBottom);
            boolean secondVisible = fullyVisible(second, contentTop, contentBottom);
            // The pair fits when its combined vertical span is no taller than the content area;
            // with panelH 356 that area is 268 px.
            int spanTop = Math.min(first.y, second.y);
            int spanBottom = Math.max(first.y + first.h, second.y + second.h);
            boolean fitsViewport = spanBottom - spanTop <= contentBottom - contentTop;
            if (!fitsViewport) {
                // Pair cannot be shown at once: draw a stub from the visible node towards the hidden one
                if (firstVisible && !secondVisible) {
                    // Only one end is in view and the pair can never fit at once, so a stub leads
                    // from the visible node to the content edge on the side of the hidden one.
                    // When neither end is fully visible, nothing is drawn.
                    connections.add(buildOffscreenContinuation(i, first, second, columns, connections.size(), rects, connections, x + 6, contentTop, right - 6, contentBottom));
                } else if (secondVisible && !firstVisible) {
                    connections.add(buildOffscreenContinuation(partner, second, first, columns, connections.size(), rects, connections, x + 6, contentTop, right - 6, contentBottom));
                }
                continue;
            }
            // The pair could fit but one end is cut off, so no line is drawn until scrolling
            // brings both ends fully into view.
            if (!firstVisible || !secondVisible) continue;
            // The id passed is the index this path will take in connections; its parity picks the
            // preferred corridor side.
            connections.add(buildConnectionPath(i, partner, first.x, first.y, second.x, second.y, columns, connections.size(), rects, connections, x + 6, contentTop, right - 6, contentBottom));
        }

        // All paths are drawn before the bridges so the bridges cover the lines, and nodes come
        // after both so they cover the line ends.
        for (ConnectionPath connection : connections) {
            drawConnectionPath(graphics, connection, x + 6, contentTop, right - 6, contentBottom);
        }
        drawCrossingBridges(graphics, connections, x + 6, contentTop, right - 6, contentBottom);

        // renderNode sets the flag when a hovered name is scrolling; if none did this frame, the
        // marquee resets so the next hover starts from offset zero.
        marqueeSeenThisFrame = false;
        for (int i = 0; i < count; i++) {
            int[] pos = nodePosition(i, x, panelW, contentTop);
            int ny = pos[1] - scroll;
            // Only nodes fully inside the content area are drawn; m_6375_ applies the same test,
            // so only drawn nodes can be clicked.
            if (ny < contentTop || ny + NODE_H > contentBottom) continue;
            renderNode(graphics, stack, i, pos[0], ny, mouseX, mouseY);
        }
        if (!marqueeSeenThisFrame) {
            marqueeNode = -1;
            marqueeStartMillis = 0L;
        }

        if (count == 0) {
            drawCentered(graphics, "No Teleporters registered", (x + right) / 2, contentTop + 55, 0xFFB8CFD1);
            drawCentered(graphics, "Shift-right-click a Teleporter with this remote to add it.", (x + right) / 2, contentTop + 72, 0xFF78999D);
        }

        // Footer shows the selected entry's name while a link is pending, otherwise the registered
        // count with singular or plural wording.
        if (selected >= 0 && selected < count) {
            drawCentered(graphics, "Selected: " + truncate(TeleporterRemoteData.get(stack, selected).name, panelW - 80), (x + right) / 2, bottom - 18, 0xFF66FFF8);
        } else {
            drawCentered(graphics, count + (count == 1 ? " Teleporter" : " Teleporters") + " registered", (x + right) / 2, bottom - 18, 0xFF6E8E92);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one node: background and outline by state, status bar, name (editable, truncated or
     * scrolling), icon, index number, coordinates and status in the tiny font. Returns without
     * drawing when no entry exists at that index.
     */
    private void renderNode(GuiGraphics graphics, ItemStack stack, int index, int nx, int ny, int mouseX, int mouseY) {
        TeleporterRemoteData.Entry entry = TeleporterRemoteData.get(stack, index);
        if (entry == null) return;

        boolean hovered = inside(mouseX, mouseY, nx, ny, NODE_W, NODE_H);
        boolean selectedNode = index == selected;
        // Selection takes priority over hover for the fill, and over paired state for the outline.
        int fill = selectedNode ? 0xF02B5558 : hovered ? 0xF0253B40 : 0xEE1A2A2E;
        int outline = selectedNode ? 0xFF79FFF7 : entry.paired ? 0xFF55D9D4 : 0xFF52676B;
        graphics.m_280509_(nx, ny, nx + NODE_W, ny + NODE_H, fill);
        border(graphics, nx, ny, NODE_W, NODE_H, outline);
        graphics.m_280509_(nx + 4, ny + 3, nx + 6, ny + NODE_H - 3, entry.paired ? 0xFF45EEE5 : 0xFF3F595D);

        // The name area runs from 27 px into the node up to 5 px before the right-aligned index
        // number. Example: if the index text measures 6 px, indexX is nx + 90 and nameWidth is 90
        // - 27 - 5 = 58, never below 12.
        int textX = nx + 27;
        String indexText = Integer.toString(index + 1);
        int indexX = nx + NODE_W - 4 - f_96547_.m_92895_(indexText);
        int nameWidth = Math.max(12, indexX - textX - 5);

        boolean animatingName = false;
        if (editing == index) {
            graphics.m_280509_(textX - 2, ny + 2, indexX - 3, ny + 14, 0xC9081114);
            border(graphics, textX - 2, ny + 2, Math.max(8, indexX - textX - 1), 12, 0xFF6CFFF8);
            // The cursor is shown during alternate 350 ms periods, so it blinks.
            String cursor = System.currentTimeMillis() / 350L % 2L == 0L ? "_" : "";
            // tailToWidth keeps the end of the draft, so the newest characters and the cursor stay
            // visible.
            draw(graphics, tailToWidth(draftName + cursor, nameWidth), textX, ny + 4, 0xFFFFFFFF);
        } else {
            String name = entry.name == null ? "" : entry.name;
            // The index number is already drawn at the right, so a name equal to "Teleporter" plus
            // this node's number is shown without it.
            if (name.equals("Teleporter " + (index + 1))) name = "Teleporter";
            int nameColor = selectedNode ? 0xFFFFFFFF : 0xFFD6F4F3;
            int textWidth = f_96547_.m_92895_(name);
            // A name scrolls only while hovered and wider than its area; moving to a different
            // node restarts the timer.
            if (hovered && textWidth > nameWidth) {
                animatingName = true;
                marqueeSeenThisFrame = true;
                if (marqueeNode != index) {
                    marqueeNode = index;
                    marqueeStartMillis = System.currentTimeMillis();
                }
                drawMarqueeName(graphics, name, textX, ny + 4, nameWidth, nameColor);
            } else {
                draw(graphics, truncate(name, nameWidth), textX, ny + 4, nameColor);
            }
        }
        if (animatingName) {
            // Cover the scrolling text outside the name area
            graphics.m_280509_(nx + 7, ny + 2, textX, ny + 14, fill);
            graphics.m_280509_(textX + nameWidth, ny + 2, nx + NODE_W - 1, ny + 14, fill);
        }

        int iconX = nx + 10;
        int iconY = ny + 5;
        graphics.m_280509_(iconX, iconY, iconX + 2, iconY + 15, 0xFF4FDAD6);
        graphics.m_280509_(iconX + 9, iconY, iconX + 11, iconY + 15, 0xFF4FDAD6);
        graphics.m_280509_(iconX + 1, iconY, iconX + 10, iconY + 2, 0xFF8DFFFF);
        graphics.m_280509_(iconX + 1, iconY + 13, iconX + 10, iconY + 15, 0xFF8DFFFF);
        draw(graphics, indexText, indexX, ny + 4, selectedNode ? 0xFF9FFFFA : 0xFF8CD6D3);

        // Coordinates and status use the tiny pixel font, which covers digits, '-', ',' and the
        // letters needed for LINKED and OPEN.
        String coords = entry.x + "," + entry.y + "," + entry.z;
        drawTinyText(graphics, coords, textX, ny + 16, 0xFF81989B);
        String status = entry.paired ? "LINKED" : "OPEN";
        drawTinyText(graphics, status, nx + NODE_W - 4 - tinyTextWidth(status), ny + 16, entry.paired ? 0xFF62F7EF : 0xFF77898C);
    }

    /**
     * Draws two copies of the name, one loop width apart, sliding left over time. Example: width
     * 80 gives a loop of 98; after 3 s the offset is floor(114 mod 98) = 16, so the copies start
     * at textX - 16 and textX + 82.
     */
    private void drawMarqueeName(GuiGraphics graphics, String name, int textX, int textY, int nameWidth, int nameColor) {
        int itemWidth = f_96547_.m_92895_(name);
        if (itemWidth <= nameWidth) {
            draw(graphics, name, textX, textY, nameColor);
            return;
        }
        long elapsed = Math.max(0L, System.currentTimeMillis() - marqueeStartMillis);
        double seconds = elapsed / 1000.0D;
        int loopWidth = itemWidth + NAME_SCROLL_GAP;
        int loopOffset = (int) Math.floor(seconds * NAME_SCROLL_PX_PER_SECOND % loopWidth);
        int startX = textX - loopOffset;
        drawMarqueeCopy(graphics, name, startX, textX, textY, nameWidth, nameColor);
        drawMarqueeCopy(graphics, name, startX + itemWidth + NAME_SCROLL_GAP, textX, textY, nameWidth, nameColor);
    }

    /**
     * Clips one copy to [clipLeft, clipLeft + nameWidth] by whole characters. Characters that end
     * at or before clipLeft are skipped; drawing then runs up to and including the first character
     * that passes clipRight. Nothing is drawn when every character lies left of the area or the
     * first kept one starts at or after clipRight.
     */
    private void drawMarqueeCopy(GuiGraphics graphics, String name, int startX, int clipLeft, int textY, int nameWidth, int nameColor) {
        int clipRight = clipLeft + nameWidth;
        int x = startX;
        int firstChar = 0;
        while (firstChar < name.length()) {
            int w = f_96547_.m_92895_(String.valueOf(name.charAt(firstChar)));
            if (x + w <= clipLeft) {
                x += w;
                firstChar++;
                continue;
            }
            break;
        }
        if (firstChar >= name.length() || x >= clipRight) return;

        int endChar = firstChar;
        int endX = x;
        while (endChar < name.length()) {
            int w = f_96547_.m_92895_(String.valueOf(name.charAt(endChar)));
            endX += w;
            endChar++;
            if (endX > clipRight) break;
        }
        if (endChar > firstChar) {
            draw(graphics, name.substring(firstChar, endChar), x, textY, nameColor);
        }
    }

    /**
     * Returns the longest suffix of value that fits maxWidth, growing it one character at a time
     * from the end; it is empty for null, empty input or a width of zero or less.
     */
    private String tailToWidth(String value, int maxWidth) {
        if (value == null || value.isEmpty() || maxWidth <= 0) return "";
        if (f_96547_.m_92895_(value) <= maxWidth) return value;
        int start = value.length();
        while (start > 0 && f_96547_.m_92895_(value.substring(start - 1)) <= maxWidth) {
            start--;
        }
        return value.substring(start);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int panelW = Math.min(566, Math.max(330, this.f_96543_ - 24));
        int panelH = Math.min(356, Math.max(230, this.f_96544_ - 24));
        int x = (this.f_96543_ - panelW) / 2;
        int y = (this.f_96544_ - panelH) / 2;
        int bottom = y + panelH;
        int contentTop = y + 64;
        int contentBottom = bottom - 24;
        ItemStack stack = currentStack();
        int count = TeleporterRemoteData.count(stack);
        int scroll = (int) Math.round(scrollVisual);

        for (int i = 0; i < count; i++) {
            int[] pos = nodePosition(i, x, panelW, contentTop);
            int nx = pos[0];
            int ny = pos[1] - scroll;
            if (ny < contentTop || ny + NODE_H > contentBottom) continue;
            if (!inside(mouseX, mouseY, nx, ny, NODE_W, NODE_H)) continue;

            if (button == 1) {
                commitRename(stack);
                // The partner is looked up before the node's pair data is cleared, and both ends
                // are cleared on the local stack as well as through the action sent below.
                int partner = TeleporterRemoteData.partnerIndex(stack, i);
                TeleporterRemoteData.clearPairMetadata(stack, i);
                if (partner >= 0) TeleporterRemoteData.clearPairMetadata(stack, partner);
                // Action 2: unlink
                TeleporterRemoteNetworking.sendAction(hand, 2, i, -1, "");
                // A pending link that involved either end of the removed pair is dropped.
                if (this.selected == i || this.selected == partner) this.selected = -1;
                return true;
            }

            if (button == 0) {
                long now = System.currentTimeMillis();
                // The name hit box is 71x14 starting 25 px in. The first click of a double click
                // has already toggled the selection, so the second one clears it; lastClickNode is
                // reset so a third quick click does not count again.
                boolean onName = inside(mouseX, mouseY, nx + 25, ny + 1, 71, 14);
                if (onName && lastClickNode == i && now - lastClickMillis <= 340L) {
                    commitRename(stack);
                    editing = i;
                    draftName = TeleporterRemoteData.get(stack, i).name;
                    selected = -1;
                    lastClickNode = -1;
                    return true;
                }
                lastClickNode = i;
                lastClickMillis = now;

                // A rename in progress is committed before the selection changes.
                commitRename(stack);
                if (selected < 0) {
                    selected = i;
                } else if (selected == i) {
                    selected = -1;
                } else {
                    // Linking needs two different nodes: the first picked and the one just
                    // clicked. Pair data is written locally, then action 1 is sent, and the
                    // selection clears either way.
                    int first = selected;
                    TeleporterRemoteData.setPairMetadata(stack, first, i);
                    // Action 1: link
                    TeleporterRemoteNetworking.sendAction(hand, 1, first, i, "");
                    selected = -1;
                }
                return true;
            }
        }

        commitRename(stack);
        selected = -1;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollAmount) {
        int panelH = Math.min(356, Math.max(230, this.f_96544_ - 24));
        int panelW = Math.min(566, Math.max(330, this.f_96543_ - 24));
        int x = (this.f_96543_ - panelW) / 2;
        int y = (this.f_96544_ - panelH) / 2;
        int count = TeleporterRemoteData.count(currentStack());
        double maxScroll = maxScroll(count, x, panelW, y + 64, y + panelH - 24);
        scrollTarget -= scrollAmount * SCROLL_STEP;
        if (scrollTarget < 0.0D) scrollTarget = 0.0D;
        if (scrollTarget > maxScroll) scrollTarget = maxScroll;
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (editing >= 0) {
            if (keyCode == 257 || keyCode == 335) {
                commitRename(currentStack());
                return true;
            }
            if (keyCode == 256) {
                editing = -1;
                draftName = "";
                return true;
            }
            if (keyCode == 259) {
                if (!draftName.isEmpty()) draftName = draftName.substring(0, draftName.length() - 1);
                return true;
            }
            return true;
        }
        if (keyCode == 256) {
            Minecraft.m_91087_().m_91152_(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (editing < 0) return super.m_5534_(codePoint, modifiers);
        if (codePoint >= ' ' && codePoint != 167) draftName += codePoint;
        return true;
    }

    /**
     * Does nothing unless an edit is active. The cleaned name is written to the local stack and
     * sent as action 3 with that same text, then the edit state is cleared.
     */
    private void commitRename(ItemStack stack) {
        if (editing < 0) return;
        int index = editing;
        String name = TeleporterRemoteData.cleanName(draftName);
        TeleporterRemoteData.rename(stack, index, name);
        // Action 3: rename
        TeleporterRemoteNetworking.sendAction(hand, 3, index, -1, name);
        editing = -1;
        draftName = "";
    }

    /**
     * Places node index in a grid of columnCount columns spread across panelW - 42, with at least
     * 8 px between columns. Example: panelW 566 gives 3 columns, spacing (566 - 42 - 300) / 2 =
     * 112 and a grid 524 wide starting at x + 21; index 4 (column 1, row 1) lands at x + 233,
     * contentTop + 63.
     */
    private int[] nodePosition(int index, int x, int panelW, int contentTop) {
        int columns = columnCount(panelW);
        int col = index % columns;
        int row = index / columns;
        int spacing = columns <= 1 ? 0 : Math.max(8, (panelW - 42 - NODE_W * columns) / (columns - 1));
        int gridW = NODE_W * columns + spacing * Math.max(0, columns - 1);
        int startX = x + (panelW - gridW) / 2;
        int baseY = contentTop + 7 + row * ROW_STEP;
        return new int[] { startX + col * (NODE_W + spacing), baseY + COLUMN_Y_OFFSET[col] };
    }

    private static int columnCount(int panelW) {
        // Never returns more than 3, which keeps COLUMN_Y_OFFSET lookups in range.
        return panelW >= 500 ? 3 : 2;
    }

    /**
     * Scroll range is the lowest node bottom plus an 8 px margin, minus contentBottom, floored at
     * 0; it is 0 with no entries. Every node is checked because the column stagger means the last
     * index is not always the lowest.
     */
    private double maxScroll(int count, int x, int panelW, int contentTop, int contentBottom) {
        if (count <= 0) return 0.0D;
        int layoutBottom = contentTop;
        for (int i = 0; i < count; i++) {
            int ny = nodePosition(i, x, panelW, contentTop)[1];
            layoutBottom = Math.max(layoutBottom, ny + NODE_H);
        }
        return Math.max(0, layoutBottom + 8 - contentBottom);
    }

    /**
     * Uses the stored partner index when it is in range and not the entry itself. Otherwise it
     * returns the lowest-indexed other paired entry whose pair target matches this entry's
     * dimension and coordinates, or -1 when there is none.
     */
    private int resolvePartner(ItemStack stack, int index, int count) {
        int stored = TeleporterRemoteData.partnerIndex(stack, index);
        if (stored >= 0 && stored < count && stored != index) return stored;

        // Fall back to any paired entry whose target is this entry's location
        TeleporterRemoteData.Entry entry = TeleporterRemoteData.get(stack, index);
        if (entry == null) return -1;
        for (int other = 0; other < count; other++) {
            if (other == index) continue;
            TeleporterRemoteData.Entry pair = TeleporterRemoteData.get(stack, other);
            if (pair == null || !pair.paired) continue;
            if (sameLocation(entry, pair.pairDimension, pair.pairX, pair.pairY, pair.pairZ)) return other;
        }
        return -1;
    }

    /**
     * Dimensions match when both are null or equal as strings; coordinates must match exactly.
     */
    private static boolean sameLocation(TeleporterRemoteData.Entry entry, String dimension, int x, int y, int z) {
        if (entry == null) return false;
        boolean sameDimension = entry.dimension == null ? dimension == null : entry.dimension.equals(dimension);
        return sameDimension && entry.x == x && entry.y == y && entry.z == z;
    }

    private static boolean fullyVisible(NodeRect rect, int contentTop, int contentBottom) {
        return rect.y >= contentTop && rect.y + rect.h <= contentBottom;
    }

    /**
     * Builds a three-segment stub for a pair whose other end cannot be shown. The stub leaves the
     * node's top edge if the partner is above (bottom edge otherwise), goes 5 px out, turns to a
     * corridor 8 px beside the node, and runs to the content edge. Even columns try the right side
     * first. Only the node itself is ignored as an obstacle, because -1 matches no index.
     */
    private ConnectionPath buildOffscreenContinuation(int index, NodeRect node, NodeRect partner, int columns, int id, List<NodeRect> placedObstacles, List<ConnectionPath> placedRoutes, int contentLeft, int contentTop, int contentRight, int contentBottom) {
        boolean above = partner.y < node.y;
        int startX = node.x + node.w / 2;
        int startY = above ? node.y : node.y + node.h;
        int contentEdgeY = above ? contentTop : contentBottom - 1;
        int stubY = startY + (above ? -ROUTE_CLEARANCE - 1 : ROUTE_CLEARANCE + 1);

        int column = columns <= 0 ? 0 : index % columns;
        boolean preferRight = (column & 1) == 0;
        int rightX = node.x + node.w + ROUTE_CLEARANCE + 4;
        int leftX = node.x - ROUTE_CLEARANCE - 4;
        int routeX = findVerticalCorridor(leftX, rightX, preferRight, Math.min(stubY, contentEdgeY), Math.max(stubY, contentEdgeY), index, -1, placedObstacles, placedRoutes, contentLeft + 2, contentRight - 2);

        List<Segment> segments = new ArrayList<>();
        addSegment(segments, startX, startY, startX, stubY);
        addSegment(segments, startX, stubY, routeX, stubY);
        addSegment(segments, routeX, stubY, routeX, contentEdgeY);
        return new ConnectionPath(id, segments);
    }

    /**
     * Routes between node centres. Same-column pairs leave through the facing top or bottom edges,
     * go out 5 px, and run along a corridor beside the column; the id parity alternates which side
     * is tried first. Other pairs leave through the facing side edges, drop into vertical lanes
     * between the two nodes, and meet on a horizontal track. Each case yields at most five
     * segments.
     */
    private ConnectionPath buildConnectionPath(int index, int partnerIndex, int sx, int sy, int px, int py, int columns, int id, List<NodeRect> placedObstacles, List<ConnectionPath> placedRoutes, int contentLeft, int contentTop, int contentRight, int contentBottom) {
        int column = columns <= 0 ? 0 : index % columns;
        int partnerColumn = columns <= 0 ? 0 : partnerIndex % columns;
        int startX = sx + NODE_W / 2;
        int startY = sy + NODE_H / 2;
        int endX = px + NODE_W / 2;
        int endY = py + NODE_H / 2;
        List<Segment> segments = new ArrayList<>();

        if (column == partnerColumn) {
            // Same column: leave through top/bottom and run along a corridor beside the column
            boolean preferRight = (id & 1) == 0;
            int rightX = Math.max(sx, px) + NODE_W + ROUTE_CLEARANCE + 4;
            int leftX = Math.min(sx, px) - ROUTE_CLEARANCE - 4;
            int startAnchorY = endY >= startY ? sy + NODE_H : sy;
            int endAnchorY = endY >= startY ? py : py + NODE_H;
            int routeX = findVerticalCorridor(leftX, rightX, preferRight, Math.min(startAnchorY, endAnchorY), Math.max(startAnchorY, endAnchorY), index, partnerIndex, placedObstacles, placedRoutes, contentLeft + 2, contentRight - 2);
            int stubOutY = startAnchorY + (endAnchorY >= startAnchorY ? ROUTE_CLEARANCE + 1 : -ROUTE_CLEARANCE - 1);
            int stubInY = endAnchorY + (endAnchorY >= startAnchorY ? -ROUTE_CLEARANCE - 1 : ROUTE_CLEARANCE + 1);
            addSegment(segments, startX, startAnchorY, startX, stubOutY);
            addSegment(segments, startX, stubOutY, routeX, stubOutY);
            addSegment(segments, routeX, stubOutY, routeX, stubInY);
            addSegment(segments, routeX, stubInY, endX, stubInY);
            addSegment(segments, endX, stubInY, endX, endAnchorY);
        } else {
            // Different columns: leave through the facing sides and meet on a free horizontal track
            boolean endRight = endX > startX;
            int nodeStartX = endRight ? sx + NODE_W : sx;
            int nodeEndX = endRight ? px : px + NODE_W;
            int horizontalDirection = endRight ? 1 : -1;
            int startStubX = nodeStartX + horizontalDirection * (ROUTE_CLEARANCE + 3);
            int endStubX = nodeEndX - horizontalDirection * (ROUTE_CLEARANCE + 3);
            int freeY = (startY + endY) / 2;
            // Centres closer than 30 px (such as the 12 px column stagger) would put the midpoint
            // inside the nodes, so the track starts 5 px below the upper node's bottom edge.
            // Example: centres at 100 and 112 give 100 + 12 + 5 = 117.
            if (Math.abs(startY - endY) < 30) {
                freeY = Math.min(startY, endY) + NODE_H / 2 + ROUTE_CLEARANCE + 1;
            }
            int freeHorizontalY = findHorizontalTrack(freeY, Math.min(startStubX, endStubX), Math.max(startStubX, endStubX), index, partnerIndex, placedObstacles, placedRoutes, contentTop + 3, contentBottom - 3);
            // Lanes stay at least 3 px inside the gap between the two facing node edges.
            int safeMin = Math.min(nodeStartX, nodeEndX) + 3;
            int safeMax = Math.max(nodeStartX, nodeEndX) - 3;
            int startLane = findVerticalLaneNear(startStubX, startY, freeHorizontalY, index, partnerIndex, placedObstacles, placedRoutes, safeMin, safeMax);
            int endLane = findVerticalLaneNear(endStubX, endY, freeHorizontalY, index, partnerIndex, placedObstacles, placedRoutes, safeMin, safeMax);
            addSegment(segments, nodeStartX, startY, startLane, startY);
            addSegment(segments, startLane, startY, startLane, freeHorizontalY);
            addSegment(segments, startLane, freeHorizontalY, endLane, freeHorizontalY);
            addSegment(segments, endLane, freeHorizontalY, endLane, endY);
            addSegment(segments, endLane, endY, nodeEndX, endY);
        }
        return new ConnectionPath(id, segments);
    }

    /**
     * Tries preferredY, then positions 4, 8, ... px above and below it, the upper one first. Each
     * is scored by its penalty plus its distance from preferredY. A candidate with zero penalty
     * ends the search, since later candidates lie farther away. If no candidate lies in range, the
     * clamped preferredY is returned.
     */
    private int findHorizontalTrack(int preferredY, int minX, int maxX, int ignoreIndexA, int ignoreIndexB, List<NodeRect> placedObstacles, List<ConnectionPath> placedRoutes, int minY, int maxY) {
        int low = Math.min(minY, maxY);
        int high = Math.max(minY, maxY);
        int best = clamp(preferredY, low, high);
        int bestScore = Integer.MAX_VALUE;
        int maxSteps = Math.max(high - low, 1);
        for (int step = 0; step <= maxSteps; step += ROUTE_SEARCH_STEP) {
            int[] candidates = step == 0 ? new int[] { preferredY } : new int[] { preferredY - step, preferredY + step };
            for (int candidate : candidates) {
                if (candidate < low || candidate > high) continue;
                int score = horizontalRouteScore(candidate, minX, maxX, ignoreIndexA, ignoreIndexB, placedObstacles, placedRoutes) + Math.abs(candidate - preferredY);
                if (score < bestScore) {
                    bestScore = score;
                    best = candidate;
                    // No collision penalty: nothing closer can score better
                    if (score == Math.abs(candidate - preferredY)) return candidate;
                }
            }
        }
        return best;
    }

    // Penalty for a horizontal line at y: heavy for crossing nodes, smaller for running close to other lines
    private int horizontalRouteScore(int y, int minX, int maxX, int ignoreIndexA, int ignoreIndexB, List<NodeRect> placedObstacles, List<ConnectionPath> placedRoutes) {
        int low = Math.min(minX, maxX);
        int high = Math.max(minX, maxX);
        int score = 0;
        for (NodeRect rect : placedObstacles) {
            if (rect.index == ignoreIndexA || rect.index == ignoreIndexB) continue;
            if (rangesOverlap(low, high, rect.x - 4, rect.x + rect.w + 4) && y >= rect.y - 4 && y <= rect.y + rect.h + 4) {
                score += 100000;
            }
        }
        for (ConnectionPath path : placedRoutes) {
            for (Segment segment : path.segments) {
                if (!segment.horizontal() || !rangesOverlap(low, high, Math.min(segment.x1, segment.x2), Math.max(segment.x1, segment.x2))) continue;
                int dy = Math.abs(y - segment.y1);
                if (dy < ROUTE_CLEARANCE) score += 25000 + (ROUTE_CLEARANCE - dy) * 3000;
                else if (dy < ROUTE_CLEARANCE * 2) score += 250;
            }
        }
        return score;
    }

    /**
     * Same outward search as findHorizontalTrack, along x within [minX, maxX]; minY and maxY give
     * the lane's vertical extent for scoring. Adding step equals the distance from preferredX,
     * since each candidate is preferredX plus or minus step.
     */
    private int findVerticalLaneNear(int preferredX, int minY, int maxY, int ignoreIndexA, int ignoreIndexB, List<NodeRect> placedObstacles, List<ConnectionPath> placedRoutes, int minX, int maxX) {
        int low = Math.min(minX, maxX);
        int high = Math.max(minX, maxX);
        int best = clamp(preferredX, low, high);
        int bestScore = Integer.MAX_VALUE;
        int maxSteps = Math.max(high - low, 1);
        for (int step = 0; step <= maxSteps; step += ROUTE_SEARCH_STEP) {
            int[] candidates = step == 0 ? new int[] { preferredX } : new int[] { preferredX - step, preferredX + step };
            for (int candidate : candidates) {
                if (candidate < low || candidate > high) continue;
                int score = verticalRouteScore(candidate, minY, maxY, ignoreIndexA, ignoreIndexB, placedObstacles, placedRoutes) + step;
                if (score < bestScore) {
                    bestScore = score;
                    best = candidate;
                    if (score == step) return candidate;
                }
            }
        }
        return best;
    }

    /**
     * Searches outward from two starting lines, rightX moving right and leftX moving left, so the
     * corridor never lands between them. The preferred side is tried first at each step, and a
     * zero-penalty candidate ends the search. With nothing in range, the clamped preferred start
     * is returned.
     */
    private int findVerticalCorridor(int leftX, int rightX, boolean preferRight, int minY, int maxY, int ignoreIndexA, int ignoreIndexB, List<NodeRect> placedObstacles, List<ConnectionPath> placedRoutes, int minX, int maxX) {
        int best = clamp(preferRight ? rightX : leftX, minX, maxX);
        int bestScore = Integer.MAX_VALUE;
        int maxSteps = Math.max(maxX - minX, 1);
        for (int step = 0; step <= maxSteps; step += ROUTE_SEARCH_STEP) {
            int rightCandidate = rightX + step;
            int leftCandidate = leftX - step;
            int[] candidates = preferRight ? new int[] { rightCandidate, leftCandidate } : new int[] { leftCandidate, rightCandidate };
            for (int candidate : candidates) {
                if (candidate < minX || candidate > maxX) continue;
                int score = verticalRouteScore(candidate, minY, maxY, ignoreIndexA, ignoreIndexB, placedObstacles, placedRoutes) + step;
                if (score < bestScore) {
                    bestScore = score;
                    best = candidate;
                    if (score == step) return candidate;
                }
            }
        }
        return best;
    }

    // Penalty for a vertical line at x: heavy for crossing nodes, smaller for running close to other lines
    private int verticalRouteScore(int x, int minY, int maxY, int ignoreIndexA, int ignoreIndexB, List<NodeRect> placedObstacles, List<ConnectionPath> placedRoutes) {
        int low = Math.min(minY, maxY);
        int high = Math.max(minY, maxY);
        int score = 0;
        for (NodeRect rect : placedObstacles) {
            if (rect.index == ignoreIndexA || rect.index == ignoreIndexB) continue;
            if (rangesOverlap(low, high, rect.y - 4, rect.y + rect.h + 4) && x >= rect.x - 4 && x <= rect.x + rect.w + 4) {
                score += 100000;
            }
        }
        for (ConnectionPath path : placedRoutes) {
            for (Segment segment : path.segments) {
                if (!segment.vertical() || !rangesOverlap(low, high, Math.min(segment.y1, segment.y2), Math.max(segment.y1, segment.y2))) continue;
                int dx = Math.abs(x - segment.x1);
                if (dx < ROUTE_CLEARANCE) score += 25000 + (ROUTE_CLEARANCE - dx) * 3000;
                else if (dx < ROUTE_CLEARANCE * 2) score += 250;
            }
        }
        return score;
    }

    /**
     * Closed-interval overlap with either endpoint order, so touching ends count; [0,5] and [5,9]
     * overlap.
     */
    private static boolean rangesOverlap(int a1, int a2, int b1, int b2) {
        int as = Math.min(a1, a2);
        int ae = Math.max(a1, a2);
        int bs = Math.min(b1, b2);
        int be = Math.max(b1, b2);
        return Math.max(as, bs) <= Math.min(ae, be);
    }

    /**
     * When min exceeds max, min is returned.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Zero-length segments are dropped, so a path may have fewer segments than were requested.
     */
    private static void addSegment(List<Segment> segments, int x1, int y1, int x2, int y2) {
        if (x1 == x2 && y1 == y2) return;
        segments.add(new Segment(x1, y1, x2, y2));
    }

    /**
     * Draws all 3 px translucent glow strokes first and all 1 px cores second, so one segment's
     * glow never covers another's core. Ports mark the first and last points of the path.
     */
    private void drawConnectionPath(GuiGraphics graphics, ConnectionPath path, int contentLeft, int contentTop, int contentRight, int contentBottom) {
        for (Segment segment : path.segments) {
            clippedLine(graphics, segment.x1, segment.y1, segment.x2, segment.y2, 0x554CFFF7, 3, contentLeft, contentTop, contentRight, contentBottom);
        }
        for (Segment segment : path.segments) {
            clippedLine(graphics, segment.x1, segment.y1, segment.x2, segment.y2, 0xFF4CFFF7, 1, contentLeft, contentTop, contentRight, contentBottom);
        }
        if (!path.segments.isEmpty()) {
            Segment first = path.segments.get(0);
            Segment last = path.segments.get(path.segments.size() - 1);
            portIfVisible(graphics, first.x1, first.y1, contentLeft, contentTop, contentRight, contentBottom);
            portIfVisible(graphics, last.x2, last.y2, contentLeft, contentTop, contentRight, contentBottom);
        }
    }

    // Marks where a horizontal and a vertical segment of different paths cross
    private void drawCrossingBridges(GuiGraphics graphics, List<ConnectionPath> paths, int contentLeft, int contentTop, int contentRight, int contentBottom) {
        for (int i = 0; i < paths.size(); i++) {
            for (int j = i + 1; j < paths.size(); j++) {
                ConnectionPath first = paths.get(i);
                ConnectionPath second = paths.get(j);
                for (Segment a : first.segments) {
                    for (Segment b : second.segments) {
                        Segment horizontal = a.horizontal() ? a : b.horizontal() ? b : null;
                        Segment vertical = a.vertical() ? a : b.vertical() ? b : null;
                        if (horizontal == null || vertical == null || horizontal == vertical) continue;
                        int x = vertical.x1;
                        int y = horizontal.y1;
                        if (!betweenStrict(x, horizontal.x1, horizontal.x2, 4) || !betweenStrict(y, vertical.y1, vertical.y2, 4)) continue;
                        if (x < contentLeft + 3 || x >= contentRight - 3 || y < contentTop + 3 || y >= contentBottom - 3) continue;
                        graphics.m_280509_(x - 3, y - 3, x + 4, y + 4, 0xFF152227);
                        graphics.m_280509_(x - 3, y, x + 4, y + 1, 0xFF4CFFF7);
                        graphics.m_280509_(x - 2, y - 1, x + 3, y, 0xFF8DFFFF);
                    }
                }
            }
        }
    }

    /**
     * Inclusive test after insetting both ends by margin; a span shorter than 2 * margin can never
     * match.
     */
    private static boolean betweenStrict(int value, int a, int b, int margin) {
        int low = Math.min(a, b) + margin;
        int high = Math.max(a, b) - margin;
        return value >= low && value <= high;
    }

    /**
     * Axis-aligned lines only; anything else draws nothing. The stroke is size px thick around the
     * line (size 3 covers x1 - 1 to x1 + 1), clipped to the content area with the right and bottom
     * edges exclusive.
     */
    private static void clippedLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color, int size, int contentLeft, int contentTop, int contentRight, int contentBottom) {
        if (x1 == x2) {
            if (x1 < contentLeft || x1 >= contentRight) return;
            int start = Math.max(Math.min(y1, y2), contentTop);
            int end = Math.min(Math.max(y1, y2), contentBottom - 1);
            if (end < start) return;
            graphics.m_280509_(x1 - size / 2, start, x1 + (size + 1) / 2, end + 1, color);
        } else if (y1 == y2) {
            if (y1 < contentTop || y1 >= contentBottom) return;
            int start = Math.max(Math.min(x1, x2), contentLeft);
            int end = Math.min(Math.max(x1, x2), contentRight - 1);
            if (end < start) return;
            graphics.m_280509_(start, y1 - size / 2, end + 1, y1 + (size + 1) / 2, color);
        }
    }

    /**
     * A 3x3 dot, drawn only when it is at least 2 px inside the content area.
     */
    private static void portIfVisible(GuiGraphics graphics, int x, int y, int contentLeft, int contentTop, int contentRight, int contentBottom) {
        if (x < contentLeft + 2 || x >= contentRight - 2 || y < contentTop + 2 || y >= contentBottom - 2) return;
        graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, 0xFFBFFFFF);
    }

    /**
     * Sums glyph widths plus a 1 px gap between glyphs, with none after the last. Example:
     * "LINKED" is 6 * 3 + 5 = 23 and "OPEN" is 4 * 3 + 3 = 15.
     */
    private static int tinyTextWidth(String text) {
        if (text == null || text.isEmpty()) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += tinyGlyph(text.charAt(i))[0].length();
            if (i + 1 < text.length()) width += 1;
        }
        return width;
    }

    /**
     * Plots each lit glyph pixel as a 1x1 rectangle, advancing by the glyph width plus 1; ',' and
     * '-' are only 1 px wide.
     */
    private static void drawTinyText(GuiGraphics graphics, String text, int x, int y, int color) {
        if (text == null) return;
        int cursorX = x;
        for (int i = 0; i < text.length(); i++) {
            String[] glyph = tinyGlyph(text.charAt(i));
            for (int gy = 0; gy < glyph.length; gy++) {
                String row = glyph[gy];
                for (int gx = 0; gx < row.length(); gx++) {
                    if (row.charAt(gx) == '1') graphics.m_280509_(cursorX + gx, y + gy, cursorX + gx + 1, y + gy + 1, color);
                }
            }
            cursorX += glyph[0].length() + 1;
        }
    }

    // 5-row pixel font; each string is one row, '1' marks a lit pixel
    private static String[] tinyGlyph(char raw) {
        // Input is upper-cased first, so lower-case letters share glyphs; any character without a
        // case gets the default glyph.
        char c = Character.toUpperCase(raw);
        return switch (c) {
            case '0' -> new String[] { "111", "101", "101", "101", "111" };
            case '1' -> new String[] { "010", "110", "010", "010", "111" };
            case '2' -> new String[] { "111", "001", "111", "100", "111" };
            case '3' -> new String[] { "111", "001", "111", "001", "111" };
            case '4' -> new String[] { "101", "101", "111", "001", "001" };
            case '5' -> new String[] { "111", "100", "111", "001", "111" };
            case '6' -> new String[] { "111", "100", "111", "101", "111" };
            case '7' -> new String[] { "111", "001", "010", "010", "010" };
            case '8' -> new String[] { "111", "101", "111", "101", "111" };
            case '9' -> new String[] { "111", "101", "111", "001", "111" };
            case '-' -> new String[] { "0", "0", "1", "0", "0" };
            case ',' -> new String[] { "0", "0", "0", "1", "1" };
            case 'D' -> new String[] { "110", "101", "101", "101", "110" };
            case 'E' -> new String[] { "111", "100", "110", "100", "111" };
            case 'I' -> new String[] { "111", "010", "010", "010", "111" };
            case 'K' -> new String[] { "101", "110", "100", "110", "101" };
            case 'L' -> new String[] { "100", "100", "100", "100", "111" };
            case 'N' -> new String[] { "101", "111", "111", "111", "101" };
            case 'O' -> new String[] { "111", "101", "101", "101", "111" };
            case 'P' -> new String[] { "110", "101", "110", "100", "100" };
            case ' ' -> new String[] { "00", "00", "00", "00", "00" };
            default -> new String[] { "111", "001", "010", "000", "010" };
        };
    }

    /**
     * Left and top edges are inclusive, right and bottom exclusive, matching how the fills are
     * sized.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Four 1 px strips lying inside the w x h box.
     */
    private void border(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, color);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private void draw(GuiGraphics graphics, String text, int x, int y, int color) {
        graphics.m_280056_(f_96547_, text, x, y, color, false);
    }

    /**
     * Integer halving of the text width, so odd widths sit half a pixel left of centre.
     */
    private void drawCentered(GuiGraphics graphics, String text, int cx, int y, int color) {
        draw(graphics, text, cx - f_96547_.m_92895_(text) / 2, y, color);
    }

    /**
     * Removes characters from the end until the rest plus "..." fits; the result can be just "..."
     * when maxWidth is very small.
     */
    private String truncate(String text, int maxWidth) {
        if (text == null) return "";
        if (f_96547_.m_92895_(text) <= maxWidth) return text;
        String suffix = "...";
        int end = text.length();
        while (end > 0 && f_96547_.m_92895_(text.substring(0, end) + suffix) > maxWidth) end--;
        return text.substring(0, end) + suffix;
    }

    /**
     * Node rectangle in screen space after scrolling, tagged with its entry index so the route
     * scoring can skip a pair's own nodes.
     */
    private static final class NodeRect {
        final int index;
        final int x;
        final int y;
        final int w;
        final int h;

        NodeRect(int index, int x, int y, int w, int h) {
            this.index = index;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    /**
     * Axis-aligned piece of a route; horizontal() and vertical() are both false for a zero-length
     * piece, which addSegment never stores.
     */
    private static final class Segment {
        final int x1;
        final int y1;
        final int x2;
        final int y2;

        Segment(int x1, int y1, int x2, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        boolean horizontal() {
            return y1 == y2 && x1 != x2;
        }

        boolean vertical() {
            return x1 == x2 && y1 != y2;
        }
    }

    /**
     * id equals the path's position in the frame's connections list.
     */
    private static final class ConnectionPath {
        final int id;
        final List<Segment> segments;

        ConnectionPath(int id, List<Segment> segments) {
            this.id = id;
            this.segments = segments;
        }
    }
}
