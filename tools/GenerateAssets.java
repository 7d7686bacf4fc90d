/*
 * Writes the game's placeholder assets: the texture packs in the formats their loaders read
 * (TextureCache, UiTextureCache, EffectTextureLoader, SpriteSheet, MapData), the sounds and the
 * icon. Every image is one solid shape, sized from where the code draws and hit-tests it, with a
 * word on buttons and the digits on digit strips. Run from the project root:
 *   java tools/GenerateAssets.java
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Builds every placeholder image in memory with Java2D, encodes each as PNG and writes the binary
 * texture, pack, frame and map files the game loads, plus 8-bit mono WAV tones and a launcher
 * icon. main parses the TEXTURES table, gathers the rows that each GROUPS entry selects and hands
 * them to writeGroup, then calls writeFramePacks, writeMaps and writeSounds in turn. shape draws
 * one filled figure, text fits and centres a label on it, and png turns any figure into bytes for
 * the writers. Every path is relative, and writeMaps reads the LevelData source, so the tool must
 * run from the project root.
 */
public class GenerateAssets {
	/**
	 * Ends in a slash, so file names are appended directly.
	 */
	static final String ASSETS = "src/main/assets/";

	/** id, width, height, colour, shape (r rounded rectangle, f full rectangle, o oval, d digit strip), word. */
	static final String TEXTURES = String.join("\n",
			"0 800 480 203040 f", "1 800 480 1d5e5a f", "2 80 60 c0392b r BACK", "3 80 60 7b241c r BACK",
			"4 60 80 2e86c1 r <", "5 60 80 1b4f72 r <", "6 60 80 2e86c1 r >", "7 60 80 1b4f72 r >",
			"8 100 60 d68910 r SHOP", "9 100 60 7e5109 r SHOP", "10 100 60 8e44ad r HELP", "11 100 60 5b2c6f r HELP",
			"18 40 30 f7dc6f o", "19 40 26 f4d03f o", "20 40 20 f1c40f o", "21 40 14 d4ac0d o", "22 40 8 b7950b o",
			"23 40 4 9a7d0a o", "24 40 8 b7950b o", "25 40 14 d4ac0d o", "26 40 20 f1c40f o", "27 40 26 f4d03f o",
			"28 40 30 f7dc6f o", "36 100 132 f5cba7 r", "37 30 30 f1c40f o", "38 300 40 000000 d",
			"39 70 70 27ae60 r MUSIC", "40 70 70 145a32 r MUSIC", "41 70 70 2980b9 r SOUND", "42 70 70 154360 r SOUND",
			"43 50 50 566573 r LOCK", "44 80 60 e67e22 r PAUSE", "45 80 60 935116 r PAUSE", "46 72 60 16a085 r MENU",
			"47 72 60 0e6655 r MENU", "48 80 60 28b463 r PLAY", "49 80 60 186a3b r PLAY", "50 80 60 3498db r FAST",
			"51 80 60 1f618d r FAST", "52 60 38 f39c12 r >>", "53 42 42 f4d03f o", "54 200 50 34495e r",
			"56 56 60 e74c3c r SELL", "57 56 60 922b21 r SELL", "58 56 60 2ecc71 r UP", "59 56 60 1d8348 r UP",
			"60 150 20 ffffff d", "63 200 26 ffffff d", "65 90 90 1abc9c r ARROW", "66 90 90 f1c40f r BOLT",
			"67 90 90 9b59b6 r PULSE", "68 90 90 e74c3c r BEAM", "69 90 90 e67e22 r MISSILE", "70 90 90 95a5a6 r GUN",
			"71 90 90 5dade2 r CHAIN", "72 82 66 e74c3c o X", "73 20 20 f7f9f9 o", "74 44 44 e67e22 o",
			"75 34 40 1abc9c o", "76 380 380 d2b4de o", "77 30 328 f9e79f r", "80 90 18 641e16 r",
			"81 90 18 2ecc71 r", "82 400 390 fdebd0 r BUILD", "83 400 390 fdebd0 r UPGRADE", "84 400 390 fdebd0 r TARGET",
			"85 400 390 fdebd0 r SPECIAL", "86 400 390 fdebd0 r BASE", "87 400 390 fdebd0 r ITEM", "88 50 60 fad7a0 o",
			"89 152 152 f5b041 o", "90 100 45 3498db r OK", "91 100 45 1b4f72 r OK", "92 34 30 f1c40f r",
			"93 34 30 566573 r", "94 330 410 2c3e50 r", "95 180 100 34495e r", "96 120 40 c0392b r SLOW",
			"97 300 70 e74c3c r BEAM", "98 300 70 95a5a6 r GUN", "99 300 70 1abc9c r ARROW", "100 300 70 f1c40f r BOLT",
			"101 300 70 e67e22 r MISSILE", "102 300 70 5dade2 r CHAIN", "103 300 70 9b59b6 r PULSE", "104 120 40 8e44ad r STOP",
			"105 120 40 d35400 r POISON", "106 100 50 27ae60 r NEXT", "107 100 50 145a32 r NEXT", "108 380 200 c0392b r WAVE!",
			"109 642 480 2c3e50 r", "110 164 165 f5b041 r UPGRADE", "111 164 165 7f8c8d r UPGRADE",
			"112 164 165 85c1e9 r FREEZE", "113 164 165 7f8c8d r FREEZE", "114 164 165 f7dc6f r +1000",
			"115 164 165 7f8c8d r +1000", "116 120 50 f5b041 r UPGRADE", "117 120 50 85c1e9 r FREEZE",
			"118 120 50 f7dc6f r +1000", "119 111 49 c0392b r BACK", "120 111 49 7b241c r BACK", "121 111 49 27ae60 r USE",
			"122 111 49 145a32 r USE", "123 111 49 d68910 r BUY", "124 111 49 7e5109 r BUY", "125 200 24 ffffff d",
			"126 40 40 f1c40f o", "127 38 37 e74c3c o", "128 37 39 3498db o", "129 43 34 f1c40f o", "130 316 240 34495e r",
			"131 316 100 27ae60 r WIN", "132 20 30 ecf0f1 r /", "133 200 26 ffffff d", "134 330 60 16a085 r GOALS",
			"135 232 80 c0392b r GAME OVER", "136 100 60 2980b9 r NEXT", "137 100 60 154360 r NEXT",
			"138 100 60 e67e22 r RETRY", "139 100 60 935116 r RETRY", "140 80 80 f1c40f o", "141 80 100 e67e22 o",
			"142 315 73 27ae60 r LOADING", "143 58 80 f4d03f o", "144 400 80 ffffff d", "145 66 30 ecf0f1 r -",
			"146 320 90 2980b9 r READY", "147 288 90 e74c3c r GO!", "148 70 70 7f8c8d r MUSIC OFF",
			"149 70 70 7f8c8d r SOUND OFF", "150 56 60 7f8c8d r MAX", "151 70 70 f39c12 r SET", "152 70 70 9c640c r SET",
			"153 70 70 2e86c1 r WEB", "154 70 70 1b4f72 r WEB", "155 690 400 34495e r", "156 500 300 aed6f1 r PAGE 1",
			"157 500 300 a9dfbf r PAGE 2", "158 500 300 f9e79f r PAGE 3", "159 30 30 7f8c8d o", "160 30 30 ffffff o",
			"161 110 60 27ae60 r GO ON", "162 110 60 145a32 r GO ON", "163 36 30 2ecc71 r UP", "164 90 110 a04000 o",
			"166 40 60 784212 o", "167 56 56 1abc9c r ARROW", "168 56 56 f1c40f r BOLT", "169 56 56 9b59b6 r PULSE",
			"170 56 56 e74c3c r BEAM", "171 56 56 e67e22 r MISSILE", "172 56 56 95a5a6 r GUN", "173 56 56 5dade2 r CHAIN",
			"174 82 80 6c3483 o", "175 200 24 ffffff d", "176 634 480 2c3e50 r", "177 120 120 f1c40f r FULL GAME",
			"178 120 50 16a085 r MENU", "179 120 50 0e6655 r MENU", "180 120 50 9c640c r BUY", "181 120 50 f39c12 r BUY",
			"188 60 60 d2b4de o", "189 400 390 fdebd0 r TOWER", "190 76 42 2c3e50 r", "191 120 20 ffffff d",
			"192 400 390 fdebd0 r FREEZE", "193 400 390 fdebd0 r MONEY", "194 700 250 2c3e50 r REVIVE?",
			"195 268 56 34495e r", "196 250 84 c0392b r +10", "197 100 45 1d8348 r OK", "198 100 45 2ecc71 r OK",
			"199 100 45 e74c3c r CANCEL", "200 100 45 922b21 r CANCEL", "201 302 438 c0392b r SPLASH",
			"211 266 60 34495e r BUY?", "212 548 210 1c2833 r");

	/**
	 * The position of each array is its group number, which is written into the index and into the
	 * name gameTexture2D<group>. The null entry takes each id that fails the exclusion test in
	 * main, so membership there comes from that test rather than from a list.
	 */
	static final int[][] GROUPS = {
			{ 0, 141, 142, 143 }, { 201 },
			{ 1, 4, 5, 6, 7, 8, 9, 10, 11, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 36, 37, 38, 39, 40, 41, 42, 43,
					148, 149, 151, 152, 153, 154, 164, 166 },
			{ 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 197, 198, 199, 200,
					211, 212 },
			null /* the play screens: every other image */, { 2, 3, 155, 156, 157, 158, 159, 160 } };

	/**
	 * Each colour is one tower type, so the array length sets how many sprite frame files
	 * writeFramePacks produces (seven).
	 */
	static final String[] TOWERS = { "1abc9c", "f1c40f", "9b59b6", "e74c3c", "e67e22", "95a5a6", "5dade2" };
	/**
	 * Each colour is one monster type, and its length sets the number of effectTexture frame files
	 * (six).
	 */
	static final String[] MONSTERS = { "8e44ad", "c0392b", "196f3d", "d35400", "1f618d", "17202a" };

	public static void main(String[] args) throws Exception {
		List<String[]> table = new ArrayList<>();
		for (String line : TEXTURES.split("\n")) {
			// The limit of 6 keeps any spaces after the fifth field inside the word.
			table.add(line.split(" ", 6));
		}
		// Every group scans the whole table, so entries inside a group keep the order of TEXTURES.
		for (int group = 0; group < GROUPS.length; group++) {
			List<String[]> entries = new ArrayList<>();
			for (String[] entry : table) {
				int id = Integer.parseInt(entry[0]);
				// This is true only for the null group, and only for ids outside the listed
				// ranges, e.g. 44 is in, 38 and 155 are out.
				boolean in = GROUPS[group] == null && !(id < 39 || id == 43 || (id >= 141 && id <= 143)
						|| (id >= 151 && id <= 160) || id == 164 || id == 166 || id == 201);
				// For the null group the loop runs over an empty array, so only the range test
				// above decides.
				for (int other : GROUPS[group] == null ? new int[0] : GROUPS[group]) {
					in |= other == id;
				}
				if (in) {
					entries.add(entry);
				}
			}
			// An empty list still produces both files, with an entry count of 0.
			writeGroup(group, entries);
		}
		writeFramePacks();
		writeMaps();
		writeSounds();
		// The icon is a 48 by 48 green oval, written to the Android drawable folder rather than to
		// ASSETS.
		Files.write(Paths.get("src/main/res/drawable/icon.png"), png(shape(48, 48, "27ae60", "o", null)));
	}

	/**
	 * Writes an index file (.data) and a blob file (.jpg) that holds length-prefixed PNGs despite
	 * its extension. The index holds the entry count, then per entry the id, the group, a constant
	 * byte and the offset of that entry's length prefix in the blob.
	 */
	static void writeGroup(int group, List<String[]> entries) throws Exception {
		ByteArrayOutputStream images = new ByteArrayOutputStream();
		DataOutputStream imageOut = new DataOutputStream(images);
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		DataOutputStream indexOut = new DataOutputStream(index);
		indexOut.writeInt(entries.size());
		for (String[] entry : entries) {
			byte[] png = png(shape(Integer.parseInt(entry[1]), Integer.parseInt(entry[2]), entry[3], entry[4],
					entry.length > 5 ? entry[5] : null));
			indexOut.writeInt(Integer.parseInt(entry[0]));
			indexOut.writeInt(group);
			indexOut.writeByte(2);
			// This is the number of blob bytes so far, taken before the length is written, so it
			// points at the prefix. For example, if the first PNG is 500 bytes, the offsets are 0
			// and then 504.
			indexOut.writeInt(imageOut.size());
			imageOut.writeInt(png.length);
			imageOut.write(png);
		}
		Files.write(Paths.get(ASSETS + "gameTexture2D" + group + ".data"), index.toByteArray());
		Files.write(Paths.get(ASSETS + "gameTexture2D" + group + ".jpg"), images.toByteArray());
	}

	/**
	 * The ARGB image starts fully transparent, so anything outside the drawn shape stays
	 * see-through.
	 */
	static BufferedImage shape(int w, int h, String colour, String kind, String word) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The hex string parses to an RGB int, and this Color constructor makes it opaque.
		Color fill = new Color(Integer.parseInt(colour, 16));
		g.setColor(fill);
		if (kind.equals("o")) {
			g.fillOval(0, 0, w, h);
		} else if (kind.equals("r")) {
			// The corner arc is a quarter of the shorter side, e.g. 15 pixels for an 80 by 60
			// button.
			g.fillRoundRect(0, 0, w, h, Math.min(w, h) / 4, Math.min(w, h) / 4);
		} else if (kind.equals("f")) {
			g.fillRect(0, 0, w, h);
		}
		// No branch above fills a "d" strip, so its digits sit on transparency in the fill colour.
		// Each digit gets a tenth of the width: on a 300-wide strip the cells are 30 wide and 7
		// starts at x 210.
		if (kind.equals("d")) {
			for (int digit = 0; digit < 10; digit++) {
				text(g, String.valueOf(digit), digit * w / 10, 0, w / 10, h, fill);
			}
		} else if (word != null) {
			// The weights 3, 6 and 1 sum to 10, so the score runs from 0 to 2550. fdebd0 scores
			// 2377 and gets black text, while c0392b scores 961 and gets white.
			boolean light = fill.getRed() * 3 + fill.getGreen() * 6 + fill.getBlue() > 1400;
			text(g, word, 0, 0, w, h, light ? Color.BLACK : Color.WHITE);
		}
		g.dispose();
		return image;
	}

	static void text(Graphics2D g, String word, int x, int y, int w, int h, Color colour) {
		// The size starts at 90% of the cell height for one character and 60% otherwise, never
		// below 8. "BACK" on a 60-high button starts at 36.
		int size = Math.max(8, h * (word.length() == 1 ? 9 : 6) / 10);
		g.setFont(new Font("DejaVu Sans", Font.BOLD, size));
		// Shrinks one point at a time until the word fits 90% of the cell width. At size 8 it
		// stops even if the word still overflows.
		while (size > 8 && g.getFontMetrics().stringWidth(word) > w * 9 / 10) {
			g.setFont(new Font("DejaVu Sans", Font.BOLD, --size));
		}
		FontMetrics metrics = g.getFontMetrics();
		g.setColor(colour);
		// Adding ascent minus descent to the height before halving centres the glyph box
		// vertically. The x term centres the word horizontally inside the cell starting at x.
		g.drawString(word, x + (w - metrics.stringWidth(word)) / 2, y + (h + metrics.getAscent() - metrics.getDescent()) / 2);
	}

	static byte[] png(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A pack file: the images, length-prefixed, then a {image, rotation} table with one entry per image. */
	static void writePack(String name, List<BufferedImage> images) throws Exception {
		// openPack leaves the stream open for callers that append more data. Nothing follows here,
		// so it is closed at once.
		openPack(name, images).close();
	}

	/**
	 * Writes the image count and each PNG prefixed by its length, then repeats the count with one
	 * {i, 0} pair per image. The caller owns the returned stream and must close it.
	 */
	static DataOutputStream openPack(String name, List<BufferedImage> images) throws Exception {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(ASSETS + name));
		out.writeInt(images.size());
		for (BufferedImage image : images) {
			byte[] png = png(image);
			out.writeInt(png.length);
			out.write(png);
		}
		out.writeInt(images.size());
		for (int i = 0; i < images.size(); i++) {
			out.writeInt(i);
			out.writeInt(0);
		}
		return out;
	}

	/**
	 * A frame file: per state, its frames, each a list of {piece, x, y} triples; then the images
	 * the file uses. stateImages[state] is the piece of each state, every state two frames long.
	 */
	static void writeFrames(String name, int[] stateImages, int offsetY) throws Exception {
		// Each frame is written as a length of 3 followed by its single {piece, x, y} triple.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(ASSETS + name));
		out.writeInt(stateImages.length);
		for (int piece : stateImages) {
			out.writeInt(2);
			for (int frame = 0; frame < 2; frame++) {
				out.writeInt(3);
				out.writeInt(piece);
				out.writeInt(0);
				// The second frame sits two pixels higher than the first, e.g. -58 then -60 for
				// the base.
				out.writeInt(offsetY - frame * 2);
			}
		}
		// Pieces are deduplicated in first-seen order. Monster type 1 (body 3) lists 3, 5, 4.
		List<Integer> used = new ArrayList<>();
		for (int piece : stateImages) {
			if (!used.contains(piece)) {
				used.add(piece);
			}
		}
		out.writeInt(used.size());
		for (int piece : used) {
			out.writeInt(piece);
		}
		out.close();
	}

	static void writeFramePacks() throws Exception {
		// uiTexture: 0 base (whole, damaged, broken), 1 coin pop-up, 2..5 hit splashes.
		List<BufferedImage> ui = new ArrayList<>();
		// These three bases fill pack slots 0 to 2, the coin fills 3 and the four splashes fill 4
		// to 7.
		ui.add(shape(76, 116, "2874a6", "r", "BASE"));
		ui.add(shape(76, 116, "b9770e", "r", "BASE"));
		ui.add(shape(76, 116, "7b241c", "r", "BASE"));
		ui.add(shape(30, 30, "f1c40f", "o", "$"));
		String[] splashes = { "f9e79f", "d2b4de", "f5b041", "aed6f1" };
		for (String colour : splashes) {
			ui.add(shape(40, 40, colour, "o", null));
		}
		writePack("uiTexture.jpg", ui);
		writeFrames("uiTexture0.jpg", new int[] { 0, 1, 2 }, -58);
		writeFrames("uiTexture1.jpg", new int[] { 3 }, -30);
		for (int type = 2; type <= 5; type++) {
			// Each splash type n uses image n + 2, so types 2 to 5 map to images 4 to 7.
			writeFrames("uiTexture" + type + ".jpg", new int[] { type + 2 }, -40);
		}
		// effectTexture: per monster type a walking, a frozen and a dying look; states 0..5 are walk,
		// drained, stopped, dying, slowed and frozen.
		List<BufferedImage> monsters = new ArrayList<>();
		for (String colour : MONSTERS) {
			// Each monster takes three consecutive slots: its own colour, the light-blue frozen
			// look and the grey dying look.
			monsters.add(shape(44, 52, colour, "o", null));
			monsters.add(shape(44, 52, "85c1e9", "o", null));
			monsters.add(shape(44, 52, "7f8c8d", "o", null));
		}
		writePack("effectTexture.jpg", monsters);
		for (int type = 0; type < MONSTERS.length; type++) {
			int body = type * 3;
			// body = 3 × type, so type 2 maps its states to images 6, 6, 6, 8, 6, 7.
			writeFrames("effectTexture" + type + ".jpg", new int[] { body, body, body, body + 2, body, body + 1 }, -26);
		}
		// spriteTexture: per tower type an idle and a firing look; states 0 idle, 1 firing, 2 upgrading.
		List<BufferedImage> towers = new ArrayList<>();
		for (String colour : TOWERS) {
			towers.add(shape(50, 70, colour, "r", null));
			// Every tower's second image is the same white figure, used for firing.
			towers.add(shape(50, 70, "ffffff", "r", null));
		}
		writePack("spriteTexture.jpg", towers);
		for (int type = 0; type < TOWERS.length; type++) {
			// Tower t idles on image 2t and uses 2t + 1 for both firing and upgrading.
			writeFrames("spriteTexture" + type + ".jpg", new int[] { type * 2, type * 2 + 1, type * 2 + 1 }, -45);
		}
	}

	/** Images of the map: grass, road, obstacles of 1, 2, 3 and 4 tiles and the special one. */
	static final int[][] OBSTACLES = { { 70, 70, 0, 0 }, { 148, 70, 39, 0 }, { 226, 70, 78, 0 }, { 148, 148, 39, 39 },
			{ 110, 116, 0, 0 } };

	static void writeMaps() throws Exception {
		List<BufferedImage> images = new ArrayList<>();
		images.add(shape(78, 78, "58a55c", "f", null));
		images.add(shape(78, 78, "d5b77a", "f", null));
		String[] colours = { "8d6e63", "795548", "6d4c41", "5d4037", "ab47bc" };
		for (int i = 0; i < OBSTACLES.length; i++) {
			// Only the special obstacle (index 4) is an oval. The rest are rounded rectangles in
			// brown shades.
			images.add(shape(OBSTACLES[i][0], OBSTACLES[i][1], colours[i], i == 4 ? "o" : "r", null));
		}
		// The frame table, then the ground layer's frame, the road's one-frame animation and the
		// obstacles' one-frame animations with their offsets from the tile centre.
		DataOutputStream out = openPack("mapTexture.jpg", images);
		out.writeInt(1);
		out.writeInt(0);
		out.writeInt(1);
		out.writeInt(1);
		// One triple places image 1, the road, at offset 0, 0.
		out.writeInt(3);
		out.writeInt(1);
		out.writeInt(0);
		out.writeInt(0);
		// One animation per OBSTACLES row. Each has one frame holding a single triple of image i +
		// 2 and that row's offsets.
		out.writeInt(OBSTACLES.length);
		for (int i = 0; i < OBSTACLES.length; i++) {
			out.writeInt(1);
			out.writeInt(1);
			out.writeInt(3);
			out.writeInt(i + 2);
			out.writeInt(OBSTACLES[i][2]);
			out.writeInt(OBSTACLES[i][3]);
		}
		out.close();

		// The routes are read from LevelData, so the road follows the monsters' waypoints.
		String source = new String(Files.readAllBytes(Paths.get("src/main/java/com/zalvetro/game/level/LevelData.java")));
		// The non-greedy DOTALL match stops at the first "};" after "ROUTES = {". If the text is
		// absent, find() is false and group(1) throws IllegalStateException.
		Matcher block = Pattern.compile("ROUTES = \\{(.*?)\\};", Pattern.DOTALL).matcher(source);
		block.find();
		List<int[]> routes = new ArrayList<>();
		// Each innermost brace pair is one route. Its comma-separated integers alternate column
		// and row.
		Matcher route = Pattern.compile("\\{([^{}]*)\\}").matcher(block.group(1));
		while (route.find()) {
			String[] numbers = route.group(1).trim().split("\\s*,\\s*");
			int[] values = new int[numbers.length];
			for (int i = 0; i < numbers.length; i++) {
				values[i] = Integer.parseInt(numbers[i]);
			}
			routes.add(values);
		}
		// Twenty-four maps reuse the routes cyclically, e.g. with 10 routes level 13 takes route
		// 3. An empty route list divides by zero.
		for (int level = 0; level < 24; level++) {
			// The grid is 8 rows by 14 columns, indexed [row][col].
			int[][] tiles = new int[8][14];
			boolean[][] taken = new boolean[8][14];
			int[] points = routes.get(level % routes.size());
			// Each pair of consecutive waypoints fills the box between them with road. Going from
			// (col 2, row 3) to (col 6, row 3) marks columns 2 to 6 of row 3. Road is stored as 1
			// << 8.
			for (int i = 0; i + 3 < points.length; i += 2) {
				for (int col = Math.min(points[i], points[i + 2]); col <= Math.max(points[i], points[i + 2]); col++) {
					for (int row = Math.min(points[i + 1], points[i + 3]); row <= Math.max(points[i + 1], points[i + 3]); row++) {
						tiles[row][col] = 1 << 8;
						taken[row][col] = true;
					}
				}
			}
			// The base stands a tile and a half high over the route's end: no obstacle above it.
			taken[Math.max(0, points[points.length - 1] - 1)][points[points.length - 2]] = true;
			// Seeding with the level makes every map the same on each run. Reordering the random
			// draws below changes all of them.
			Random random = new Random(level);
			if (level == 0) {
				// The tutorial builds at column 5, row 5 and points at column 5, row 4 and column 4, row 2.
				taken[5][5] = true;
				place(tiles, taken, 4, 5, 0);
				// Kind 4 is the special obstacle, so level 0 gets it here instead of through the
				// first-placement rule below.
				place(tiles, taken, 2, 4, 4);
			}
			// 22 obstacles, so that breaking 20 of them (a result goal) can be done.
			for (int tries = 0, placed = 0; tries < 2000 && placed < 22; tries++) {
				// On levels above 0 the first placement is the special kind 4. After that, one
				// draw in three picks a kind from 0 to 3 and the rest are single-tile kind 0.
				// After 2000 tries a crowded map can end with fewer than 22.
				int kind = placed == 0 && level > 0 ? 4 : random.nextInt(3) == 0 ? random.nextInt(4) : 0;
				if (place(tiles, taken, random.nextInt(8), random.nextInt(14), kind)) {
					placed++;
				}
			}
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 14; col++) {
					// Bit 0 is the grass layer under every tile, so a two-tile obstacle on grass
					// ends up as 0x20001.
					tiles[row][col] |= 1;
				}
			}
			// Each map file holds the row count, then per row its length and its tile ints.
			out = new DataOutputStream(new FileOutputStream(ASSETS + "mapTexture" + level + ".jpg"));
			out.writeInt(8);
			for (int[] row : tiles) {
				out.writeInt(14);
				for (int tile : row) {
					out.writeInt(tile);
				}
			}
			out.close();
		}
	}

	/** Puts obstacle kind at row, col when every tile it covers is free. */
	static boolean place(int[][] tiles, boolean[][] taken, int row, int col, int kind) {
		// Kinds 0 and 4 cover one tile, kind 1 covers 2 by 1, kind 2 covers 3 by 1 and kind 3
		// covers 2 by 2, matching the OBSTACLES sizes.
		int cols = kind == 1 || kind == 3 ? 2 : kind == 2 ? 3 : 1;
		int rows = kind == 3 ? 2 : 1;
		// The footprint must fit the grid before taken is read, or indexing would go past the
		// arrays. The callers only pass non-negative positions.
		if (row + rows > 8 || col + cols > 14) {
			return false;
		}
		for (int r = row; r < row + rows; r++) {
			for (int c = col; c < col + cols; c++) {
				if (taken[r][c]) {
					return false;
				}
			}
		}
		for (int r = row; r < row + rows; r++) {
			for (int c = col; c < col + cols; c++) {
				taken[r][c] = true;
			}
		}
		// Only the top-left tile stores the obstacle, as (kind + 1) << 16. The other covered tiles
		// are just marked taken, so no later obstacle can overlap them.
		tiles[row][col] = (kind + 1) << 16;
		return true;
	}

	/** Short tones, a pitch each; the two music tracks are a second long and loop. */
	static void writeSounds() throws Exception {
		// A name's index sets its pitch of 220 + 40 × index Hz, so butn is 220 Hz and music0
		// (index 14) is 780 Hz. Reordering the names changes the pitches.
		String[] names = ("butn change_screen crop enemy_dei failure hit_obj layer_num mine0 mine1 mine2 mine3 mine4 "
				+ "mine5 mine6 music0 music1 ready_start s_enemy sel_layer sell show_screen suc_star success upgrade relive")
				.split(" ");
		for (int i = 0; i < names.length; i++) {
			// At 8000 samples per second, the music lasts 1 second and the other tones 0.12
			// seconds.
			int samples = names[i].startsWith("music") ? 8000 : 960;
			ByteArrayOutputStream wav = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(wav);
			// The WAV header is little-endian while DataOutputStream writes big-endian, hence
			// reverseBytes. The RIFF size is 36 header bytes plus the data.
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + samples));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(8000));
			// The byte rate equals the sample rate because each sample is one byte on one channel.
			out.writeInt(Integer.reverseBytes(8000));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 8));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(samples));
			for (int t = 0; t < samples; t++) {
				// Unsigned 8-bit PCM centres on 128, and an amplitude of 60 keeps samples between
				// 68 and 188.
				out.writeByte((int) (128 + 60 * Math.sin(2 * Math.PI * (220 + i * 40) * t / 8000)));
			}
			// The tones go to the Android raw resource folder, named after each entry.
			Files.write(new File("src/main/res/raw/" + names[i] + ".wav").toPath(), wav.toByteArray());
		}
	}
}
