/*
 * Edits the particle sheets held by ParticleEditor by rebuilding the whole widget set from a few
 * fields: the search query, the selected sheet, the group, the two scroll offsets and the hidden
 * flag. Widget callbacks change those fields and raise outdated, and the next tick() runs
 * rebuild(), while mouse scrolling rebuilds at once. Values are read through ParticleLeaf against
 * the sheet's JSON tree and written back through ParticleEditor.set, clear, revert and export.
 * init() opens the editor when no sheets are loaded yet, and onClose() closes it before returning
 * to the parent screen.
 */
package com.brarora.horizon.client.particle;

import com.brarora.horizon.client.gui.GenesisFont;
import com.brarora.horizon.client.gui.GenesisTheme;
import com.brarora.horizon.client.gui.PaletteSlider;
import com.brarora.horizon.client.gui.widget.GenesisButton;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.fml.loading.FMLPaths;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The particle editor — a searchable list of the particle sheets on the left, and on the right
 * the tunable values of the selected sheet's group as sliders, toggles and choice buttons.
 *
 * <p>Edits can be reverted per sheet or all at once, and exported as patches to a folder in the
 * game directory.
 */
public class ParticleEditorScreen extends Screen {

	/**
	 * Prefix of every translation key this screen uses, such as KEY + "title" or KEY + "group."
	 * plus a group name.
	 */
	public static final String KEY = "gui.genesis_horizon.particles.";

	// --- layout, in pixels -------------------------------------------------------------
	private static final int MARGIN = 4;
	private static final int LIST_WIDTH = 108;
	private static final int GAP = 6;
	private static final int FIELD_WIDTH = 214;
	/**
	 * 108 + 6 + 214 = 328 pixels. The list, the field column and the footer row all end at left +
	 * PANEL_WIDTH.
	 */
	private static final int PANEL_WIDTH = LIST_WIDTH + GAP + FIELD_WIDTH;
	private static final int LIST_ROW = 13;
	private static final int FIELD_ROW = 16;
	private static final int BUTTON = 15;
	/**
	 * SEARCH_Y, TABS_Y and BODY_Y are offsets from top. The list starts at TABS_Y, beside the
	 * tabs, and the fields start lower at BODY_Y.
	 */
	private static final int SEARCH_Y = 16;
	private static final int TABS_Y = 36;
	private static final int BODY_Y = 74;
	/**
	 * 140 ticks, which is seven seconds at the game's 20 ticks per second.
	 */
	private static final int STATUS_TICKS = 7 * 20;

	/** Shown for a choice field that has no value. */
	private static final String UNSET = "—";

	private final @Nullable Screen parent;

	/**
	 * These six values are derived from the screen height in init(), so they are recomputed
	 * whenever init() runs again.
	 */
	private int left;
	private int top;
	private int panelHeight;
	private int bodyBottom;
	private int listRows;
	private int fieldRows;

	private @Nullable EditBox search;

	private String query = "";
	private @Nullable Identifier selected;
	private String group = "";

	/**
	 * Index of the first visible row. The code that builds the widgets clamps it to the current
	 * row count.
	 */
	private int listScroll;
	private int fieldScroll;

	private Component status = Component.empty();
	private int statusColour = 0xFF8C95A3;
	/**
	 * Countdown for the status message. Zero means no message is timed.
	 */
	private int statusTicks;
	private boolean hidden;
	/**
	 * Callbacks only raise this flag. tick() clears it and performs the rebuild.
	 */
	private boolean outdated;

	public ParticleEditorScreen(@Nullable Screen parent) {
		super(GenesisFont.translatable(KEY + "title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		Minecraft minecraft = Minecraft.getInstance();
		// The editor is opened only while no sheets are loaded and a world is present. A repeated
		// init() reuses the loaded state and edits.
		if (minecraft.level != null && ParticleEditor.ids().isEmpty()) {
			ParticleEditor.open(minecraft.level.registryAccess());
		}
		// Defaults to the first group. An existing choice is kept when init() runs again.
		if (group.isEmpty() && !ParticleEditor.groups().isEmpty()) {
			group = ParticleEditor.groups().getFirst();
		}

		left = MARGIN;
		top = MARGIN;
		// Example with height 240: panelHeight 232, bodyBottom 192, listRows (192 - 40) / 13 = 11,
		// fieldRows (192 - 78) / 16 = 7. Both counts are at least 3.
		panelHeight = height - MARGIN * 2;
		bodyBottom = top + panelHeight - 44;
		listRows = Math.max(3, (bodyBottom - (top + TABS_Y)) / LIST_ROW);
		fieldRows = Math.max(3, (bodyBottom - (top + BODY_Y)) / FIELD_ROW);

		rebuild();
	}

	@Override
	public void tick() {
		super.tick();
		// The pre-decrement clears the message on the exact tick the countdown reaches zero. A
		// countdown that is already zero is left alone.
		if (statusTicks > 0 && --statusTicks == 0) {
			status = Component.empty();
		}
		if (outdated) {
			outdated = false;
			rebuild();
		}
	}

	/** Lay the widgets out again — after a selection, a filter, a group, a revert. */
	private void rebuild() {
		// Read before the widgets go: the new search box takes the focus the old one had.
		boolean typing = search != null && search.isFocused();
		// The hide button is added before the hidden check, so it is the one widget that stays
		// while the panel is hidden.
		clearWidgets();
		addHide();
		if (hidden) {
			return;
		}
		addSearch();
		if (typing) {
			setFocused(search);
		}
		addList();
		addTabs();
		addFields();
		addFooter();
	}

	// --- search ------------------------------------------------------------------------

	private void addSearch() {
		EditBox box = new EditBox(GenesisFont.font(), left + 2, top + SEARCH_Y + 2,
				LIST_WIDTH - 4, 11, GenesisFont.translatable(KEY + "search"));
		box.setHint(GenesisFont.translatable(KEY + "search"));
		box.setBordered(false);
		box.setMaxLength(48);
		box.setTextColor(0xFFECEFF4);
		// Draws the typed text in the GenesisFont style, the same as the hint.
		box.addFormatter((text, offset) -> FormattedCharSequence.forward(text, GenesisFont.style(Style.EMPTY)));
		// The value is restored before the responder is attached, so restoring the query does not
		// reset listScroll or schedule a rebuild.
		box.setValue(query);
		box.setResponder(typed -> {
			query = typed;
			listScroll = 0;
			outdated = true;
		});
		search = box;
		addRenderableWidget(box);
	}

	// --- the sheet list ----------------------------------------------------------------

	private List<Identifier> rows() {
		// Only the identifier path is searched, not the namespace, and an empty needle keeps every
		// sheet.
		String needle = query.trim().toLowerCase(Locale.ROOT);
		return ParticleEditor.ids().stream()
				.filter(id -> needle.isEmpty() || id.getPath().contains(needle))
				.toList();
	}

	private void addList() {
		List<Identifier> rows = rows();
		// Example: 20 matching rows and 11 visible rows allow offsets 0 to 9.
		listScroll = Mth.clamp(listScroll, 0, Math.max(0, rows.size() - listRows));

		// Selection follows the filter: when the selected sheet is filtered out, the first
		// visible one takes its place.
		if (selected == null || !rows.contains(selected)) {
			// When no rows match, the previous selection stays as it is.
			if (!rows.isEmpty()) {
				selected = rows.getFirst();
				fieldScroll = 0;
			}
		}

		int y = top + TABS_Y;
		for (int index = listScroll; index < Math.min(rows.size(), listScroll + listRows); index++) {
			Identifier id = rows.get(index);
			GenesisButton row = new GenesisButton(left, y, LIST_WIDTH - 4, LIST_ROW - 1,
					GenesisFont.literal(id.getPath()), () -> {
						selected = id;
						fieldScroll = 0;
						outdated = true;
					});
			// The held state marks the selected sheet.
			addRenderableWidget(row.held(id.equals(selected)));
			y += LIST_ROW;
		}
	}

	// --- group tabs --------------------------------------------------------------------

	private void addTabs() {
		List<String> groups = ParticleEditor.groups();
		if (groups.isEmpty()) {
			return;
		}
		int x = left + LIST_WIDTH + GAP;
		// Tabs are 70 pixels wide, three to a row, with a 2-pixel gap. Index 4 lands in column 1
		// (x + 72) and row 1 (y + 17).
		int each = 70;
		for (int index = 0; index < groups.size(); index++) {
			String name = groups.get(index);
			GenesisButton tab = new GenesisButton(x + (index % 3) * (each + 2),
					top + TABS_Y + (index / 3) * (BUTTON + 2), each, BUTTON, groupLabel(name), () -> {
						group = name;
						fieldScroll = 0;
						outdated = true;
					});
			addRenderableWidget(tab.held(name.equals(group)));
		}
	}

	/** A group's translated name, or the raw name when no translation exists. */
	private static Component groupLabel(String group) {
		String key = KEY + "group." + group;
		return I18n.exists(key) ? GenesisFont.translatable(key) : GenesisFont.literal(group);
	}

	// --- the fields --------------------------------------------------------------------

	private List<ParticleLeaf> fields() {
		Identifier id = selected;
		// With no selection there are no fields, which keeps scroll clamping at zero.
		return id == null ? List.of() : ParticleEditor.leavesIn(id, group);
	}

	private void addFields() {
		Identifier id = selected;
		// A selected sheet with no tree gets no field widgets.
		JsonObject tree = id == null ? null : ParticleEditor.tree(id);
		if (tree == null) {
			return;
		}

		List<ParticleLeaf> leaves = fields();
		fieldScroll = Mth.clamp(fieldScroll, 0, Math.max(0, leaves.size() - fieldRows));

		int x = left + LIST_WIDTH + GAP;
		int width = FIELD_WIDTH - 6;
		int y = top + BODY_Y;
		for (int index = fieldScroll; index < Math.min(leaves.size(), fieldScroll + fieldRows); index++) {
			addField(id, tree, leaves.get(index), x, y, width);
			y += FIELD_ROW;
		}
	}

	private void addField(Identifier id, JsonObject tree, ParticleLeaf leaf,
			int x, int y, int width) {
		switch (leaf.kind()) {
			// The slider starts at the leaf's value, or at its minimum when the value is not a
			// number.
			case NUMBER -> addRenderableWidget(new PaletteSlider(x, y, width, BUTTON,
					GenesisFont.literal(leaf.label()), (float) leaf.number(tree, leaf.minimum()),
					(float) leaf.minimum(), (float) leaf.maximum(), (float) leaf.step(),
					value -> {
						// Whole leaves are stored as integers: 2.6 is written as 3.
						JsonPrimitive wrote = leaf.whole()
								? new JsonPrimitive(Math.round(value)) : new JsonPrimitive(value);
						apply(id, leaf, wrote);
					}));

			case FLAG -> {
				GenesisButton toggle = new GenesisButton(x, y, width, BUTTON,
						GenesisFont.literal(leaf.label() + ": "
								+ I18n.get(KEY + (leaf.flag(tree) ? "on" : "off"))), () -> {
							// Writes the opposite of the value the tree holds when clicked. An
							// unset or non-boolean value counts as off, so the first click writes
							// true.
							apply(id, leaf, new JsonPrimitive(!leaf.flag(tree)));
							outdated = true;
						});
				addRenderableWidget(toggle.held(leaf.flag(tree)));
			}

			case CHOICE -> {
				// The button is held only when the tree states a value itself. A value shown from
				// the leaf's fallback leaves it unheld.
				JsonPrimitive stated = leaf.stated(tree);
				JsonPrimitive effective = leaf.read(tree); // falls back to the leaf's default
				String shown = effective == null ? UNSET : effective.getAsString();
				GenesisButton choice = new GenesisButton(x, y, width, BUTTON,
						GenesisFont.literal(leaf.label() + ": " + shown),
						() -> cycle(id, leaf, stated));
				choice.setTooltip(Tooltip.create(GenesisFont.literal(
						String.join(", ", leaf.options()) + (leaf.canClear() ? ", " + UNSET : ""))));
				addRenderableWidget(choice.held(stated != null));
			}
		}
	}

	/** Step a choice field to its next option; past the last, clear it when allowed, else wrap. */
	private void cycle(Identifier id, ParticleLeaf leaf, @Nullable JsonPrimitive stated) {
		List<String> options = leaf.options();
		if (options.isEmpty()) {
			return;
		}
		// Example with options [a, b, c]: b steps to c. From c the next index is 3, so the field
		// is cleared if it can be, else it wraps to a. An unset value or one not in the list steps
		// to a.
		int next = (stated == null ? -1 : options.indexOf(stated.getAsString())) + 1;
		if (next >= options.size()) {
			if (leaf.canClear()) {
				ParticleEditor.clear(id, leaf);
				outdated = true;
				return;
			}
			next = 0;
		}
		apply(id, leaf, new JsonPrimitive(options.get(next)));
		outdated = true;
	}

	/** Write a value, reporting a rejected one in the status line and showing the rolled-back value. */
	private void apply(Identifier id, ParticleLeaf leaf, JsonPrimitive value) {
		// A successful write does not rebuild, so a slider that is being dragged keeps its widget.
		// Only a rejection schedules a rebuild to show the value the editor kept.
		if (!ParticleEditor.set(id, leaf, value)) {
			say(Component.translatable(KEY + "rejected", leaf.id()), 0xFFFFC24A);
			outdated = true;
		}
	}

	// --- footer ------------------------------------------------------------------------

	private void addFooter() {
		int y = top + panelHeight - 20;
		// (328 - 12) / 4 = 79. Buttons start at left, left + 82, left + 164 and left + 246. The
		// last is 328 - 9 - 237 = 82 wide, so it ends flush with the panel.
		int span = (PANEL_WIDTH - (GAP << 1)) / 4;
		addRenderableWidget(new GenesisButton(left, y, span, BUTTON,
				GenesisFont.translatable(KEY + "revert"), () -> {
					if (selected != null) {
						// Reverts only the selected sheet. Nothing happens with no selection.
						ParticleEditor.revert(selected);
					}
					outdated = true;
				}));
		addRenderableWidget(new GenesisButton(left + span + GAP / 2, y, span, BUTTON,
				GenesisFont.translatable(KEY + "revert_all"), () -> {
					ParticleEditor.revertAll();
					outdated = true;
				}));
		addRenderableWidget(new GenesisButton(left + (span + GAP / 2) * 2, y, span, BUTTON,
				GenesisFont.translatable(KEY + "export"), this::exportPatches));
		addRenderableWidget(new GenesisButton(left + (span + GAP / 2) * 3, y,
				PANEL_WIDTH - GAP / 2 * 3 - span * 3, BUTTON,
				Component.translatable("gui.done"), this::onClose));
	}

	private void exportPatches() {
		Path root = FMLPaths.GAMEDIR.get().resolve(ParticleEditor.EXPORT_DIR);
		try {
			int written = ParticleEditor.export(root);
			// Zero written patches gives a neutral note. Otherwise the count and the folder are
			// shown in green.
			say(written == 0
					? Component.translatable(KEY + "nothing")
					: Component.translatable(KEY + "exported", written, ParticleEditor.EXPORT_DIR),
					written == 0 ? 0xFF8C95A3 : 0xFF7FD18A);
		} catch (IOException failure) {
			// An IOException from the export is reported in the status line instead of being
			// thrown.
			say(Component.translatable(KEY + "export_failed"), 0xFFE06C6C);
		}
	}

	private void addHide() {
		// When hidden, the button moves to the screen corner. Otherwise it sits 46 pixels in from
		// the panel's right edge.
		addRenderableWidget(new GenesisButton(hidden ? MARGIN : left + PANEL_WIDTH - 46,
				hidden ? MARGIN : top + 2, 46, 12,
				GenesisFont.translatable(KEY + (hidden ? "show" : "hide")), () -> {
					hidden = !hidden;
					outdated = true;
				}));
	}

	private void say(Component message, int colour) {
		status = message;
		statusColour = colour;
		statusTicks = STATUS_TICKS;
	}

	// --- input ------------------------------------------------------------------------

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Scrolling is taken only over the band from the list top down to bodyBottom. The left 108
		// pixels scroll the list, and the rest of the panel width scrolls the fields.
		if (!hidden && mouseY >= top + TABS_Y && mouseY < bodyBottom) {
			if (mouseX >= left && mouseX < left + LIST_WIDTH) {
				// signum moves one row per event, whatever the wheel's magnitude. Scrolling up
				// (positive) moves toward the first row.
				listScroll = Mth.clamp(listScroll - (int) Math.signum(scrollY),
						0, Math.max(0, rows().size() - listRows));
				// This rebuilds at once instead of waiting for tick().
				rebuild();
				return true;
			}
			if (mouseX >= left + LIST_WIDTH && mouseX < left + PANEL_WIDTH) {
				fieldScroll = Mth.clamp(fieldScroll - (int) Math.signum(scrollY),
						0, Math.max(0, fields().size() - fieldRows));
				rebuild();
				return true;
			}
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		boolean typing = search != null && search.isFocused();
		// While the search box has focus, H is passed on so that it can be typed.
		if (!typing && event.key() == GLFW.GLFW_KEY_H) {
			hidden = !hidden;
			outdated = true;
			return true;
		}
		return super.keyPressed(event);
	}

	// --- drawing -----------------------------------------------------------------------

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
		// Nothing is drawn behind the panel.
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
		// While hidden, only the widgets are drawn, which is the show button alone.
		if (hidden) {
			super.extractRenderState(graphics, mouseX, mouseY, partial);
			return;
		}

		GenesisTheme.panel(graphics, left - 2, top - 2, PANEL_WIDTH + 4, panelHeight + 4);
		graphics.text(GenesisFont.font(), title, left, top + 2, 0xFFE0C070);

		// Widgets are drawn over the panel, and the search outline and edit marks are drawn after
		// them so they sit on top.
		super.extractRenderState(graphics, mouseX, mouseY, partial);

		if (search != null) {
			int border = search.isFocused() ? 0xFFE0C070 : 0x40FFFFFF;
			GenesisTheme.outline(graphics, search.getX() - 2, search.getY() - 2,
					search.getWidth() + 4, search.getHeight() + 4, border);
		}

		drawEditedMarks(graphics);

		// With no timed message, the line shows how many sheets are edited out of the total.
		Component line = status.getString().isEmpty()
				? Component.translatable(KEY + "edited",
						ParticleEditor.editedCount(), ParticleEditor.ids().size())
				: status;
		// The line sits just above the footer buttons, whose row starts at panelHeight - 20.
		graphics.text(GenesisFont.font(), GenesisFont.apply(line.copy()), left,
				top + panelHeight - 20 - GenesisFont.lineHeight() - 3,
				status.getString().isEmpty() ? 0xFF8C95A3 : statusColour);
	}

	/** A thin marker against every edited sheet in the visible part of the list. */
	private void drawEditedMarks(GuiGraphicsExtractor graphics) {
		List<Identifier> rows = rows();
		int y = top + TABS_Y;
		// Walks the same index range as addList(), so each mark lines up with its row as a 2-pixel
		// strip at the list's right edge.
		for (int index = listScroll; index < Math.min(rows.size(), listScroll + listRows); index++) {
			if (ParticleEditor.isEdited(rows.get(index))) {
				graphics.fill(left + LIST_WIDTH - 3, y, left + LIST_WIDTH - 1, y + LIST_ROW - 1,
						0xFF7FD18A);
			}
			y += LIST_ROW;
		}
	}

	@Override
	public void onClose() {
		// The editor is closed before control returns to the parent screen.
		ParticleEditor.close();
		Minecraft.getInstance().setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the editor is open.
		return false;
	}
}
