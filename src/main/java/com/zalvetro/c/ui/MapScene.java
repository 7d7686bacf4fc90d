/*
 * Runs one level of a tile-based tower defence map. It loads the level's tiles, obstacles, path
 * ends and base, eases the scrolled view, counts out monsters wave by wave, resolves projectile
 * hits, and draws everything over a cached map bitmap. Calls must follow load, then start, then
 * repeated update and draw, with onTouch between frames; reset and finish null the maps, so
 * nothing else may run until the next load. update works in world pixels and writes screen
 * positions into each sprite, while draw paints those sprites and reads flags update left behind,
 * such as dirty, rowsChanged and colsChanged. requestTarget, fire, damageBase and healBase let
 * other code feed targets, projectiles and base damage into this state.
 */
package com.zalvetro.c.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calveRio.controller.GameEngine;
import com.calveRio.controller.PointF;
import com.calveRio.controller.SharedPaint;
import com.calveRio.controller.TouchPoint;
import com.calveRio.GameGlobals;
import com.calveRio.map.MapData;
import com.calveRio.texture.TextureCache;
import com.calveRio.text.GeometryUtil;
import com.calveRio.text.NumberRenderer;
import com.zalvetro.audio.SoundIds;
import com.zalvetro.audio.SoundManager;
import com.zalvetro.common.Globals;
import com.zalvetro.game.actor.Actor;
import com.zalvetro.game.actor.AttackerSprite;
import com.zalvetro.game.actor.HitBarSprite;
import com.zalvetro.game.actor.Tower;
import com.zalvetro.game.actor.TowerSprite;
import com.zalvetro.game.actor.bullet.Arrow;
import com.zalvetro.game.actor.bullet.Beam;
import com.zalvetro.game.actor.bullet.FadingSprite;
import com.zalvetro.game.actor.bullet.HomingBullet;
import com.zalvetro.game.actor.bullet.Missile;
import com.zalvetro.game.actor.bullet.Projectile;
import com.zalvetro.game.actor.bullet.PulseEffect;
import com.zalvetro.game.actor.bullet.TargetFollower;
import com.zalvetro.game.level.GameConfig;
import com.zalvetro.game.level.LevelData;
import com.zalvetro.game.graphics.DepthComparator;
import com.zalvetro.game.graphics.IntPoint;
import com.zalvetro.game.graphics.IntPointComparator;
import com.zalvetro.game.widget.BuildMenu;
import com.zalvetro.c.widget.RingGroup;
import com.zalvetro.data.save.LevelMap;
import com.zalvetro.game.GameMainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public final class MapScene {
    public static MapScene instance;
    public final String tag = "MapData";
    /**
     * Side of one square tile in world pixels. With 78, halfTile is 39 and a cell's centre sits at
     * col * 78 + 39, so column 2 centres at x 195. halfTile is only recomputed in reset, so a new
     * tileSize needs a reset before load.
     */
    public int tileSize = 78;
    public int halfTile = tileSize / 2;
    /**
     * Map size in tiles and in world pixels, set in load from the loaded tile grid and zeroed by
     * reset.
     */
    public int cols;
    public int rows;
    public int mapWidth;
    public int mapHeight;
    /**
     * Per-cell animation state, each indexed [row][col] and sized in load: groundFrame picks the
     * frame of an animated tile, obstacleAnim picks an obstacle's animation and obstacleFrame its
     * current frame in it.
     */
    public int[][] groundFrame;
    public int[][] obstacleAnim;
    public int[][] obstacleFrame;
    /**
     * money is the real balance and changes at once; shownMoney is what the counter shows, and
     * draw moves it a tenth of the way toward money each frame.
     */
    public int money;
    public int shownMoney;
    /**
     * Item panel. While its state is 4, touches and update reach the map; in any other state
     * touches go to the panel and update skips all scene work.
     */
    public ItemShopPanel menu;

    /**
     * Current scroll offset and the target update eases toward; jumpScroll makes the next update
     * copy the target in one step.
     */
    private boolean jumpScroll = false;
    private int scrollX;
    private int targetScrollX;
    private int scrollY;
    private int targetScrollY;
    /**
     * Scratch values shared by drawMap and buildObstacles; each call sets them before use, so they
     * carry nothing between calls.
     */
    private int layer = 0;
    private int[][] animFrames;
    private int frameIndex;
    private int[][][] obstacleFrames;
    private int animIndex;
    private boolean animate;
    /**
     * Per-frame scroll step chosen by the remaining gap: a gap larger than the first entry moves
     * by the first, larger than the second by the second, and so on down to 1. fastScrollSteps
     * replaces it while fastScroll is set.
     */
    private int[] scrollSteps = {20, 5, 3, 1};
    private int[] fastScrollSteps = {10, 7, 4, 1};
    private boolean fastScroll;
    /**
     * Extra tiles kept on each side of the view in the draw window, cut off at the map edges.
     */
    private int margin = 3;
    /**
     * Tile window drawn by drawMap, recomputed in update whenever the scroll moves; visibleCols
     * and visibleRows are the tiles needed to cover the view.
     */
    private int visibleCols;
    private int visibleRows;
    private int firstCol;
    private int colCount;
    private int firstRow;
    private int rowCount;
    /**
     * Set in a frame where the scroll moved. draw only rebuilds the cached bitmap in a frame where
     * both are false.
     */
    private boolean colsChanged = true;
    private boolean rowsChanged = true;
    /**
     * Obstacles keyed by IntPoint(row, col), row first, the opposite order to towers.
     */
    private TreeMap<IntPoint, HitBarSprite> obstacles;
    /**
     * Cells with an animated tile, stored as IntPoint(row, col).
     */
    private ArrayList<IntPoint> animatedCells = new ArrayList<>();
    /**
     * Actor picked by a tap; towers in range are aimed at it while it stays selected.
     */
    private Actor selection;
    /**
     * Set when the map picture or screen positions must be renewed; draw clears it after
     * rebuilding the cached bitmap.
     */
    private boolean dirty;
    /**
     * Position in the level's wave table: wave and group index into waves[level], spawned counts
     * ticks in the current group, and spawnTimer runs toward spawnDelay.
     */
    private int wave;
    private int spawned;
    private int group;
    private float spawnTimer;
    private float spawnDelay;
    private final float spawnInterval = 2.0F;
    private final float groupInterval = 5.0F;
    private final float waveInterval = 10.0F;
    /**
     * Cells of the first and last path points, clamped into the map by load.
     */
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private float tutorialTimer;
    /**
     * 1 while the tower-upgrade item is armed: the next tower tapped gets a free upgrade.
     */
    private int itemMode;
    /**
     * Set by the freeze item; update clears it after 5 s.
     */
    private boolean frozen;
    private float freezeTimer;
    private Tower base;
    /**
     * Screen rectangle around the tower the item hint points at; in tutorial step 7 only taps
     * inside it pass.
     */
    private float hintLeft;
    private float hintTop;
    private float hintRight;
    private float hintBottom;
    private SpinningIcon portal;
    /**
     * Towers waiting for a target, keyed by tower.cell so one tower is queued once.
     */
    private TreeMap<IntPoint, AttackerSprite> pendingTargets;
    private DepthComparator depthComparator;
    /**
     * 0 when the map is drawn straight to the screen, 5 when it is drawn into the cached bitmap,
     * which is blitted at -5.
     */
    private int drawOffsetX;
    private int drawOffsetY;
    /**
     * Banner timing: bannerTime ends it, bannerTimer paces the alpha steps, bannerAlpha indexes
     * GameConfig.alphaSteps and bannerFadeIn gives the direction.
     */
    private boolean bannerVisible;
    private float bannerTime;
    private int bannerAlpha;
    private float bannerTimer;
    private boolean bannerFadeIn;
    /**
     * Monsters on the map; entries are removed in update once dead.
     */
    private ArrayList<TowerSprite> monsters = new ArrayList<>();
    private ArrayList<FadingSprite> popups = new ArrayList<>();
    /**
     * Towers keyed by IntPoint(col, row), column first, as placeTower and onTouch build the key.
     */
    private TreeMap<IntPoint, AttackerSprite> towers;
    private ArrayList<Projectile> projectiles = new ArrayList<>();
    /**
     * Actors to paint this frame, rebuilt and depth-sorted in every update.
     */
    private ArrayList<Actor> visible = new ArrayList<>();
    private IntPointComparator cellComparator;
    /**
     * Cached map picture, 10 px larger than the view each way, and the canvas that draws into it.
     */
    private Bitmap mapBitmap;
    private Canvas mapCanvas;
    private BuildMenu buildMenu;
    private RingGroup upgradeMenu;
    private PopAnimation tutorial;
    /**
     * Id of the pointer being tracked, or -1 when no finger is down.
     */
    private int pointerId;
    private PointF lastTouch;
    private boolean buildMenuOpen;
    private boolean upgradeMenuOpen;
    private int menuX;
    private int menuY;
    private int buildCol;
    private int buildRow;
    private IntPoint upgradeCell;
    /**
     * 1 right after select picks an actor, so the next update aims every tower in range at it;
     * then 2. An obstacle's death sets it to 0.
     */
    private int targetState;
    private boolean markerVisible;
    private int markerFrame;
    /**
     * Alpha per draw frame for the tap marker: it blinks out and back three times over 15 frames.
     */
    private final int[] markerAlpha = {255, 200, 100, 0, 100, 200, 255, 200, 100, 0, 100, 200, 255, 200, 100};
    private int markerX;
    private int markerY;
    private boolean dragged;
    /**
     * Obstacles created at load; finish subtracts those left to count the destroyed ones.
     */
    private int obstacleCount;

    /**
     * Adds amount to the real balance at once and floats a popup at world point (x, y); the popup
     * gets a screen position now and update moves it again while dirty. shownMoney is left alone,
     * so the counter in draw catches up over several frames.
     */
    private void addMoney(int amount, float x, float y) {
        money += amount;
        FadingSprite popup = new FadingSprite(amount, x, y);
        popup.setPosition((int) x - scrollX, (int) (y - scrollY));
        popups.add(popup);
    }

    /**
     * Creates a tower of the given type centred on the cell and stores it under IntPoint(col,
     * row), the key onTouch uses to find towers; a tower already on that cell is replaced. Column
     * 3, row 1 centres at (273, 117). Building during tutorial step 0 while its hint is up (state
     * 1) moves the tutorial on.
     */
    private void placeTower(int type, int col, int row) {
        IntPoint cell = new IntPoint(col, row);
        int x = tileSize * col + halfTile;
        int y = tileSize * row + halfTile;
        AttackerSprite tower = new AttackerSprite(cell, type, x, y);
        tower.setPosition((int) (tower.centerX - scrollX), (int) (tower.centerY - scrollY));
        towers.put(cell, tower);
        if (Globals.gameState == 1 && tutorial != null && tutorial.index == 0 && tutorial.state == 1) {
            tutorial.advance();
        }
    }

    /**
     * Sets only the target; update moves the view there in steps, or at once when jump is true.
     * Each axis is clamped to the map against an 800 by 480 view: with 20 columns (1560 px) x 900
     * becomes 760 and a negative x becomes 0, while with 8 columns (624 px) the target is -88,
     * leaving 88 px of empty screen on each side.
     */
    private void scrollTo(int x, int y, boolean jump) {
        this.jumpScroll = jump;
        // Maps smaller than the screen are centered
        if (800 >= mapWidth) {
            targetScrollX = -(800 - mapWidth) / 2;
        } else if (x < 0) {
            targetScrollX = 0;
        } else if (x > mapWidth - 800) {
            targetScrollX = mapWidth - 800;
        } else {
            targetScrollX = x;
        }
        // Rows follow the same rule: a 5-row map (390 px) gives a target of -45.
        if (480 >= mapHeight) {
            targetScrollY = -(480 - mapHeight) / 2;
        } else if (y < 0) {
            targetScrollY = 0;
        } else if (y > mapHeight - 480) {
            targetScrollY = mapHeight - 480;
        } else {
            targetScrollY = y;
        }
    }

    /**
     * Toggles the selection. The old selection is always unflagged and every tower with targeting
     * set loses its target; a different actor then becomes selected, and targetState 1 makes the
     * next update aim towers in range at it. Tapping the current selection again leaves selection
     * null with its flag already cleared.
     */
    private void select(Actor actor) {
        if (selection != null) {
            selection.selected = false;
            for (AttackerSprite tower : towers.values()) {
                if (tower.targeting) {
                    tower.setTarget(null);
                }
            }
        }
        if (actor != selection) {
            targetState = 1;
            selection = actor;
            actor.selected = true;
            SoundManager.instance.playSound(SoundIds.BUTTON);
            // In tutorial steps 2 and 3 the step advances only for the right kind of obstacle: one
            // without isCompact for step 2, one with it for step 3.
            if (Globals.gameState == 1 && tutorial.state == 1) {
                switch (tutorial.index) {
                    case 2:
                        if (actor instanceof HitBarSprite && !((HitBarSprite) actor).isCompact) {
                            tutorial.advance();
                        }
                        break;
                    case 3:
                        if (actor instanceof HitBarSprite && ((HitBarSprite) actor).isCompact) {
                            tutorial.advance();
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            selection = null;
        }
    }

    /**
     * Paints the cells in the tile window in three passes, ground, animated tiles, then obstacles,
     * so later passes cover earlier ones. Positions are world centres minus scroll plus
     * drawOffset, so one routine serves both the screen (offset 0) and the cached bitmap (offset
     * 5). For ground, frames[groundFrames[layer]] gives the image index at [0] and, at [1], the
     * last argument of drawCenteredRotated; a negative layer means no ground image.
     */
    private void drawMap(Canvas canvas, Paint paint) {
        for (int row = firstRow; row < firstRow + rowCount; row++) {
            for (int col = firstCol; col < firstCol + colCount; col++) {
                layer = MapData.groundLayer(MapData.instance.tiles[row][col]);
                if (layer >= 0) {
                    GameGlobals.bitmapDrawer.drawCenteredRotated(canvas, paint,
                            MapData.instance.images[MapData.instance.frames[MapData.instance.groundFrames[layer]][0]],
                            halfTile + tileSize * col - scrollX + drawOffsetX, halfTile + tileSize * row - scrollY + drawOffsetY,
                            MapData.instance.frames[MapData.instance.groundFrames[layer]][1]);
                }
            }
        }
        // Animated cells and obstacles store IntPoint(row, col), so x is compared with the row
        // range and y with the column range.
        int lastRow = firstRow + rowCount;
        int lastCol = firstCol + colCount;
        for (IntPoint cell : animatedCells) {
            if (cell.x >= firstRow && cell.x < lastRow && cell.y >= firstCol && cell.y < lastCol) {
                layer = MapData.animLayer(MapData.instance.tiles[cell.x][cell.y]);
                animFrames = MapData.instance.animations[layer];
                frameIndex = groundFrame[cell.x][cell.y];
                // A frame is a flat list of triples, frame id then x and y offsets from the cell
                // centre, so part steps by 3; a frame of six entries draws two images.
                for (int part = 0; part < animFrames[frameIndex].length; part += 3) {
                    int x = animFrames[frameIndex][part + 1] + halfTile + cell.y * tileSize - scrollX + drawOffsetX;
                    int y = animFrames[frameIndex][part + 2] + halfTile + cell.x * tileSize - scrollY + drawOffsetY;
                    GameGlobals.bitmapDrawer.drawCenteredRotated(canvas, paint, MapData.instance.images[MapData.instance.frames[animFrames[frameIndex][part]][0]],
                            x, y, MapData.instance.frames[animFrames[frameIndex][part]][1]);
                }
            }
        }
        for (HitBarSprite obstacle : obstacles.values()) {
            IntPoint cell = obstacle.cell;
            if (cell.x >= firstRow && cell.x < lastRow && cell.y >= firstCol && cell.y < lastCol) {
                layer = MapData.obstacleLayer(MapData.instance.tiles[cell.x][cell.y]);
                obstacleFrames = MapData.instance.obstacleAnimations[layer];
                animIndex = obstacleAnim[cell.x][cell.y];
                frameIndex = obstacleFrame[cell.x][cell.y];
                for (int part = 0; part < obstacleFrames[animIndex][frameIndex].length; part += 3) {
                    int x = obstacleFrames[animIndex][frameIndex][part + 1] + halfTile + cell.y * tileSize - scrollX + drawOffsetX;
                    int y = obstacleFrames[animIndex][frameIndex][part + 2] + halfTile + cell.x * tileSize - scrollY + drawOffsetY;
                    GameGlobals.bitmapDrawer.drawCenteredRotated(canvas, paint, MapData.instance.images[MapData.instance.frames[obstacleFrames[animIndex][frameIndex][part]][0]],
                            x, y, MapData.instance.frames[obstacleFrames[animIndex][frameIndex][part]][1]);
                }
                // Obstacle frames advance only while animate is set, one frame per draw, wrapping
                // to 0 after the last frame of the current animation.
                if (animate) {
                    obstacleFrame[cell.x][cell.y]++;
                    if (obstacleFrame[cell.x][cell.y] >= obstacleFrames[animIndex].length) {
                        obstacleFrame[cell.x][cell.y] = 0;
                    }
                }
            }
        }
    }

    /**
     * Entering state 1 closes both the build and upgrade menus; other states leave them as they
     * are. Globals.gameState is shared, and update, draw and onTouch all branch on it.
     */
    private void setGameState(int state) {
        if (state == 1) {
            upgradeMenuOpen = false;
            buildMenuOpen = false;
        }
        Globals.gameState = state;
    }

    /**
     * Scans every tile once at load. Tiles with an animation layer are listed for drawMap;
     * otherwise tiles with an obstacle layer get a HitBarSprite keyed by IntPoint(row, col). Its
     * bounds are the box around all parts of its current frame in world pixels, and its health
     * depends on how many cells that box covers. load must first size obstacleAnim and
     * obstacleFrame and create the obstacles map.
     */
    private void buildObstacles() {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                layer = MapData.animLayer(MapData.instance.tiles[row][col]);
                if (layer >= 0) {
                    animatedCells.add(new IntPoint(row, col));
                } else {
                    layer = MapData.obstacleLayer(MapData.instance.tiles[row][col]);
                    if (layer >= 0) {
                        HitBarSprite obstacle = new HitBarSprite();
                        obstacle.cell = new IntPoint(row, col);
                        obstacleFrames = MapData.instance.obstacleAnimations[layer];
                        animIndex = obstacleAnim[row][col];
                        frameIndex = obstacleFrame[row][col];
                        // Starting far outside normal map coordinates lets the first part set all
                        // four edges.
                        float left = 9999.0F;
                        float top = 9999.0F;
                        float right = -9999.0F;
                        float bottom = -9999.0F;
                        // Bounding box of all parts of the obstacle's current frame
                        for (int part = 0; part < obstacleFrames[animIndex][frameIndex].length; part += 3) {
                            Bitmap bitmap = MapData.instance.images[MapData.instance.frames[obstacleFrames[animIndex][frameIndex][part]][0]];
                            float centerX = obstacleFrames[animIndex][frameIndex][part + 1] + halfTile + tileSize * col + drawOffsetX;
                            float centerY = obstacleFrames[animIndex][frameIndex][part + 2] + halfTile + tileSize * row + drawOffsetY;
                            // getWidth() / 2 is integer division, so a 41 px part reaches 20 px
                            // each side of its centre.
                            float partLeft = centerX - bitmap.getWidth() / 2;
                            float partRight = centerX + bitmap.getWidth() / 2;
                            float partTop = centerY - bitmap.getHeight() / 2;
                            float partBottom = bitmap.getHeight() / 2 + centerY;
                            if (left > partLeft) {
                                left = partLeft;
                            }
                            if (top > partTop) {
                                top = partTop;
                            }
                            if (right < partRight) {
                                right = partRight;
                            }
                            if (bottom < partBottom) {
                                bottom = partBottom;
                            }
                        }
                        // A column or row counts only when its tile centre lies inside the box.
                        // With 78 px tiles, left 10 gives column 0 (centre 39 is not left of 10)
                        // and right 150 gives column 1 (centre 117 is not past 150), so the box
                        // spans two columns.
                        int minCol = (int) (left / tileSize);
                        if (tileSize * minCol + halfTile < left) {
                            minCol++;
                        }
                        int minRow = (int) (top / tileSize);
                        if (tileSize * minRow + halfTile < top) {
                            minRow++;
                        }
                        int maxCol = (int) (right / tileSize);
                        if (tileSize * maxCol + halfTile > right) {
                            maxCol--;
                        }
                        int maxRow = (int) (bottom / tileSize);
                        if (tileSize * maxRow + halfTile > bottom) {
                            maxRow--;
                        }
                        // Health by covered cells: 1 gives 100, 2 gives 150, 3 gives 250, 4 gives
                        // 400, and any other count, such as 6 for a 2 by 3 block or 0 for a box
                        // that holds no centre, keeps 100.
                        int cells = (maxRow - minRow + 1) * (maxCol - minCol + 1);
                        int health = 100;
                        switch (cells) {
                            case 2:
                                health = 150;
                                break;
                            case 3:
                                health = 250;
                                break;
                            case 4:
                                health = 400;
                                break;
                            default:
                                break;
                        }
                        obstacle.setBounds(health, left, top, right, bottom, cells);
                        obstacle.setPosition((int) (obstacle.centerX - scrollX), (int) (obstacle.centerY - scrollY));
                        obstacles.put(obstacle.cell, obstacle);
                    }
                }
            }
        }
        obstacleCount = obstacles.size();
    }

    public final int getScrollX() {
        return scrollX;
    }

    /**
     * Advances one frame by dt seconds. States 5 to 8 stop all scene work, and the rest runs only
     * while menu.state is 4. Order: banner, freeze timer, scroll and tile window, obstacles, base,
     * monsters with pending targets, towers, projectiles, depth sort, popups, then spawning and
     * tutorial timers, which run only in state 4 when not paused. Sprites get screen positions
     * here, so draw must come after update.
     */
    public final void update(float dt) {
        if (bannerVisible) {
            bannerTime += dt;
            // The banner is hidden after 1.8 s in total. Its alpha steps through
            // GameConfig.alphaSteps every 0.05 s, up then down.
            if (bannerTime >= 1.8F) {
                bannerVisible = false;
            }
            if (bannerVisible) {
                // The alpha index moves one step per 0.05 s; it clamps to the last index at the
                // top and to 0 at the bottom and turns round, so it never leaves
                // GameConfig.alphaSteps.
                bannerTimer += dt;
                if (bannerTimer >= 0.05F) {
                    bannerTimer = 0.0F;
                    if (bannerFadeIn) {
                        bannerAlpha++;
                        if (bannerAlpha >= GameConfig.alphaSteps.length) {
                            bannerAlpha = GameConfig.alphaSteps.length - 1;
                            bannerFadeIn = false;
                        }
                    } else {
                        bannerAlpha--;
                        if (bannerAlpha < 0) {
                            bannerAlpha = 0;
                            bannerFadeIn = true;
                        }
                    }
                }
            }
        }
        switch (Globals.gameState) {
            case 5:
            case 6:
            case 7:
            case 8:
                break;
            default:
                if (menu.state == 4) {
                    // The freeze from useItem(1) lasts 5 s of update time; while it holds,
                    // monsters are kept in mode 4 and no monsters are counted out.
                    if (frozen) {
                        freezeTimer += dt;
                        if (freezeTimer >= 5.0F) {
                            freezeTimer = 0.0F;
                            frozen = false;
                        }
                    }
                    // Both flags are cleared each frame and set again only if the view moves, so
                    // draw can tell a still frame from a scrolling one.
                    rowsChanged = false;
                    colsChanged = false;
                    if (jumpScroll) {
                        jumpScroll = false;
                        scrollX = targetScrollX;
                        scrollY = targetScrollY;
                        colsChanged = true;
                        rowsChanged = true;
                    }
                    // Ease the view towards the target scroll position
                    if (targetScrollX > scrollX) {
                        int distance = targetScrollX - scrollX;
                        int[] steps = scrollSteps;
                        if (fastScroll) {
                            steps = fastScrollSteps;
                        }
                        if (distance > steps[0]) {
                            scrollX += steps[0];
                        } else if (distance > steps[1]) {
                            scrollX += steps[1];
                        } else if (distance > steps[2]) {
                            scrollX += steps[2];
                        } else {
                            scrollX += steps[3];
                        }
                        colsChanged = true;
                    } else if (targetScrollX < scrollX) {
                        int[] steps = scrollSteps;
                        if (fastScroll) {
                            steps = fastScrollSteps;
                        }
                        int distance = scrollX - targetScrollX;
                        if (distance > steps[0]) {
                            scrollX -= steps[0];
                        } else if (distance > steps[1]) {
                            scrollX -= steps[1];
                        } else if (distance > steps[2]) {
                            scrollX -= steps[2];
                        } else {
                            scrollX -= steps[3];
                        }
                        colsChanged = true;
                    }
                    if (targetScrollY > scrollY) {
                        int distance = targetScrollY - scrollY;
                        int[] steps = scrollSteps;
                        if (fastScroll) {
                            steps = fastScrollSteps;
                        }
                        if (distance > steps[0]) {
                            scrollY += steps[0];
                        } else if (distance > steps[1]) {
                            scrollY += steps[1];
                        } else if (distance > steps[2]) {
                            scrollY += steps[2];
                        } else {
                            scrollY += steps[3];
                        }
                        rowsChanged = true;
                    } else if (targetScrollY < scrollY) {
                        int distance = scrollY - targetScrollY;
                        int[] steps = scrollSteps;
                        if (fastScroll) {
                            steps = fastScrollSteps;
                        }
                        if (distance > steps[0]) {
                            scrollY -= steps[0];
                        } else if (distance > steps[1]) {
                            scrollY -= steps[1];
                        } else if (distance > steps[2]) {
                            scrollY -= steps[2];
                        } else {
                            scrollY -= steps[3];
                        }
                        rowsChanged = true;
                    }
                    // Recomputes the tile window: visibleCols plus margin on each side, cut at the
                    // map edges. With 11 visible columns and 20 in the map, scrollX 200 gives
                    // firstCol 2, which cannot back off 3, so the window starts at 0 with 13
                    // columns and gains 3 on the right for 16. With 15 map columns the right side
                    // adds only 2, ending exactly at column 14.
                    if (colsChanged) {
                        dirty = true;
                        firstCol = scrollX / tileSize;
                        colCount = visibleCols;
                        if (firstCol - margin >= 0) {
                            colCount += margin;
                            firstCol -= margin;
                        } else {
                            colCount += firstCol;
                            firstCol = 0;
                        }
                        if (firstCol + colCount + margin < cols) {
                            colCount += margin;
                        } else {
                            colCount += margin - (firstCol + colCount + margin - cols);
                        }
                    }
                    // Rows use the same rule with scrollY, visibleRows and rows.
                    if (rowsChanged) {
                        dirty = true;
                        firstRow = scrollY / tileSize;
                        rowCount = visibleRows;
                        if (firstRow - margin >= 0) {
                            rowCount += margin;
                            firstRow -= margin;
                        } else {
                            rowCount += firstRow;
                            firstRow = 0;
                        }
                        if (firstRow + rowCount + margin < rows) {
                            rowCount += margin;
                        } else {
                            rowCount += margin - (firstRow + rowCount + margin - rows);
                        }
                    }
                    // The base gets setAlpha(dt) every frame, whereas obstacles, monsters and
                    // towers get it only in state 4.
                    base.setAlpha(dt);
                    Iterator<HitBarSprite> obstacleIterator = obstacles.values().iterator();
                    while (obstacleIterator.hasNext()) {
                        HitBarSprite obstacle = obstacleIterator.next();
                        if (Globals.gameState == 4) {
                            obstacle.setAlpha(dt);
                        }
                        if (obstacle.dead) {
                            targetState = 0;
                            // A destroyed obstacle sometimes leaves towers on the cells it covered, else money
                            if (GeometryUtil.randomBelow(10) < 3) {
                                // The covered cells use the same centre-inside-bounds rule as
                                // buildObstacles; each gets a tower of a random type from the
                                // level's towerTypes, keyed (col, row) like built towers.
                                int col = (int) (obstacle.bounds.left / tileSize);
                                if (tileSize * col + halfTile < obstacle.bounds.left) {
                                    col++;
                                }
                                int top = (int) (obstacle.bounds.top / tileSize);
                                if (tileSize * top + halfTile < obstacle.bounds.top) {
                                    top++;
                                }
                                int right = (int) (obstacle.bounds.right / tileSize);
                                if (tileSize * right + halfTile > obstacle.bounds.right) {
                                    right--;
                                }
                                int bottom = (int) (obstacle.bounds.bottom / tileSize);
                                int lastRow = tileSize * bottom + halfTile > obstacle.bounds.bottom ? bottom - 1 : bottom;
                                for (; col <= right; col++) {
                                    for (int row = top; row <= lastRow; row++) {
                                        int pick = GeometryUtil.randomBelow(LevelData.getInstance().towerTypes[GameConfig.level].length);
                                        placeTower(LevelData.getInstance().towerTypes[GameConfig.level][pick], col, row);
                                    }
                                }
                            } else {
                                // Pays 50 per unit of category with a popup at the obstacle's
                                // bottom edge, so category 3 pays 150.
                                addMoney(obstacle.category * 50, obstacle.centerX, obstacle.bounds.bottom);
                            }
                            // dirty makes draw repaint the map without this obstacle; removing
                            // through the iterator keeps the TreeMap walk valid.
                            dirty = true;
                            obstacleIterator.remove();
                            continue;
                        }
                        if (dirty) {
                            obstacle.setPosition((int) (obstacle.centerX - scrollX), (int) (obstacle.centerY - scrollY));
                        }
                    }
                    // visible is rebuilt from scratch each frame; isPointInRect takes left, top,
                    // width and height, so the base counts for screen x from -50 to 850 and y from
                    // 0 to 605.
                    visible.clear();
                    if (dirty) {
                        base.setPosition((int) (base.centerX - scrollX), (int) (base.centerY - scrollY));
                        portal.setPosition(portal.anchorX - scrollX, portal.anchorY - scrollY);
                    }
                    if (GeometryUtil.isPointInRect(base.x, base.y, -50.0F, 0.0F, 900.0F, 605.0F)) {
                        visible.add(base);
                    }
                    Iterator<TowerSprite> monsterIterator = monsters.iterator();
                    while (monsterIterator.hasNext()) {
                        TowerSprite monster = monsterIterator.next();
                        if (Globals.gameState == 4 && !GameConfig.paused && itemMode != 1) {
                            monster.setAlpha(dt);
                        }
                        // A dead monster pays monsterStats[type][0] only when its waypoint is not
                        // -1; with -1 it is dropped without reward.
                        if (monster.dead) {
                            if (monster.waypoint != -1) {
                                addMoney(LevelData.getInstance().monsterStats[monster.type][0], monster.centerX, monster.centerY);
                            }
                            monsterIterator.remove();
                            continue;
                        }
                        // Monsters move, so unlike other sprites they are repositioned every
                        // frame, dirty or not. One outside the band while in state 3 is marked
                        // dead and removed on the next update.
                        monster.setPosition((int) (monster.centerX - scrollX), (int) (monster.centerY - scrollY));
                        if (GeometryUtil.isPointInRect(monster.x, monster.y, -50.0F, 0.0F, 900.0F, 580.0F)) {
                            visible.add(monster);
                        } else if (monster.state == 3) {
                            monster.dead = true;
                        }
                        // While frozen every monster is kept in mode 4; when the freeze ends,
                        // those still in mode 4 go back to mode 0.
                        if (frozen) {
                            if (monster.mode != 4) {
                                monster.setMode(4);
                            }
                        } else if (monster.mode == 4) {
                            monster.setMode(0);
                        }
                        if (monster.state != 3 && pendingTargets.size() != 0) {
                            // Hand waiting towers the selected target or this monster when in range
                            Iterator<AttackerSprite> pendingIterator = pendingTargets.values().iterator();
                            // Each waiting tower takes the selection if it is still selected,
                            // alive and within the tower's range, else this monster if it is in
                            // range. A tower with neither stays queued for the next monster; null
                            // or dead towers are dropped. Since every monster walks the queue
                            // again, a tower gets the first monster in list order that is in
                            // range.
                            while (pendingIterator.hasNext()) {
                                AttackerSprite tower = pendingIterator.next();
                                if (tower != null && !tower.dead) {
                                    if (selection != null && selection.selected && !selection.dead
                                            && selection.hitTest(tower.centerX, tower.centerY, tower.range)) {
                                        tower.setTarget(selection);
                                    } else {
                                        if (!monster.hitTest(tower.centerX, tower.centerY, tower.range)) {
                                            continue;
                                        }
                                        tower.setTarget(monster);
                                    }
                                }
                                pendingIterator.remove();
                            }
                        }
                    }
                    for (AttackerSprite tower : towers.values()) {
                        if (Globals.gameState == 4) {
                            // While item mode is on, idle towers (state 0) move to state 1 and
                            // skip setAlpha; once it ends they return to 0 and get setAlpha again.
                            if (itemMode == 1) {
                                if (tower.state == 0) {
                                    tower.state = 1;
                                }
                            } else {
                                if (tower.state == 1) {
                                    tower.state = 0;
                                }
                                tower.setAlpha(dt);
                            }
                        }
                        if (dirty) {
                            tower.setPosition((int) (tower.centerX - scrollX), (int) (tower.centerY - scrollY));
                        }
                        if (GeometryUtil.isPointInRect(tower.x, tower.y, -50.0F, 0.0F, 900.0F, 580.0F)) {
                            visible.add(tower);
                        }
                        // targetState 1 aims every tower in range at the new selection during this
                        // single pass, then becomes 2 so the retargeting happens once per
                        // selection.
                        if (targetState == 1 && selection.hitTest(tower.centerX, tower.centerY, tower.range)) {
                            tower.setTarget(selection);
                        }
                    }
                    if (targetState == 1) {
                        targetState = 2;
                    }
                    // Each projectile ticks first, and finished ones are removed before any hit
                    // check. Kinds 2, 3 and 4 deal their hits once, in the frame their state is 2,
                    // by then setting state 3 or, for kind 4, finishing; kinds without a case only
                    // tick here.
                    Iterator<Projectile> projectileIterator = projectiles.iterator();
                    while (projectileIterator.hasNext()) {
                        Projectile projectile = projectileIterator.next();
                        projectile.tick(dt);
                        if (projectile.finished) {
                            projectileIterator.remove();
                            continue;
                        }
                        switch (projectile.kind) {
                            case 2:
                                if (projectile.state == 2) {
                                    projectile.state = 3;
                                    for (Actor target : monsters) {
                                        // Area hit: every monster whose centre lies within
                                        // projectile.size of the blast point gets onHit with
                                        // projectile.delay and the kind; obstacles use their own
                                        // hitTest with the same radius.
                                        if (GeometryUtil.isPointInCircle(projectile.x, projectile.y, projectile.size, target.centerX, target.centerY)) {
                                            target.onHit(projectile.delay, projectile.kind);
                                        }
                                    }
                                    for (HitBarSprite obstacle : obstacles.values()) {
                                        if (obstacle.hitTest(projectile.x, projectile.y, projectile.size)) {
                                            obstacle.onHit(projectile.delay, projectile.kind);
                                        }
                                    }
                                }
                                break;
                            case 3:
                                if (projectile.state == 2) {
                                    Beam beam = (Beam) projectile;
                                    projectile.state = 3;
                                    // Beams in directions 1 to 4 hit monsters within 39 px, half a
                                    // tile, of the beam's axis on the side it points: 1 above
                                    // beam.y, 2 right of beam.x, 3 below, 4 left, with screen y
                                    // growing downward.
                                    float minX = beam.x - 39.0F;
                                    float maxX = beam.x + 39.0F;
                                    float minY = beam.y - 39.0F;
                                    float maxY = beam.y + 39.0F;
                                    for (TowerSprite monster : monsters) {
                                        switch (beam.direction) {
                                            // Direction 0 is a sloped beam: a monster counts when
                                            // GeometryUtil.lineCrossesRect accepts the slope and
                                            // intercept against a 78 by 78 box standing on the
                                            // monster's centre, and the box's left edge lies past
                                            // beam.x on the side of endX.
                                            case 0: {
                                                float left = monster.centerX - 39.0F;
                                                float right = monster.centerX + 39.0F;
                                                if (GeometryUtil.lineCrossesRect(beam.slope, beam.intercept, left,
                                                        monster.centerY - 78.0F, right, monster.centerY)) {
                                                    if (beam.x > beam.endX) {
                                                        if (left < beam.x) {
                                                            monster.onHit(projectile.delay, projectile.kind);
                                                        }
                                                    } else if (left > beam.x) {
                                                        monster.onHit(projectile.delay, projectile.kind);
                                                    }
                                                }
                                                break;
                                            }
                                            case 1:
                                                if (monster.centerY < beam.y && monster.centerX < maxX && monster.centerX > minX) {
                                                    monster.onHit(projectile.delay, projectile.kind);
                                                }
                                                break;
                                            case 2:
                                                if (monster.centerX > beam.x && monster.centerY < maxY && monster.centerY > minY) {
                                                    monster.onHit(projectile.delay, projectile.kind);
                                                }
                                                break;
                                            case 3:
                                                if (monster.centerY > beam.y && monster.centerX < maxX && monster.centerX > minX) {
                                                    monster.onHit(projectile.delay, projectile.kind);
                                                }
                                                break;
                                            case 4:
                                                if (monster.centerX < beam.x && monster.centerY < maxY && monster.centerY > minY) {
                                                    monster.onHit(projectile.delay, projectile.kind);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // Obstacles are tested against a 20 px wide strip from the
                                    // beam start to 50 px beyond the view edge, using the current
                                    // scroll; direction 3 checks the obstacle's bottom edge
                                    // instead of its centre, and direction 0 uses its bounds.
                                    for (HitBarSprite obstacle : obstacles.values()) {
                                        switch (beam.direction) {
                                            case 0: {
                                                float left = obstacle.bounds.left;
                                                float right = obstacle.bounds.right;
                                                if (GeometryUtil.lineCrossesRect(beam.slope, beam.intercept, left,
                                                        obstacle.bounds.top, right, obstacle.bounds.bottom)) {
                                                    if (beam.x > beam.endX) {
                                                        if (left < beam.x) {
                                                            obstacle.onHit(projectile.delay, projectile.kind);
                                                        }
                                                    } else if (left > beam.x) {
                                                        obstacle.onHit(projectile.delay, projectile.kind);
                                                    }
                                                }
                                                break;
                                            }
                                            case 1:
                                                if (obstacle.centerY < beam.y && obstacle.intersects(beam.x - 10.0F, scrollY - 50,
                                                        beam.x + 10.0F, beam.y)) {
                                                    obstacle.onHit(projectile.delay, projectile.kind);
                                                }
                                                break;
                                            case 2:
                                                if (obstacle.centerX > beam.x && obstacle.intersects(beam.x, beam.y - 10.0F,
                                                        scrollX + 850, beam.y + 10.0F)) {
                                                    obstacle.onHit(projectile.delay, projectile.kind);
                                                }
                                                break;
                                            case 3:
                                                if (obstacle.bounds.bottom > beam.y && obstacle.intersects(beam.x - 10.0F, beam.y,
                                                        beam.x + 10.0F, scrollY + 530)) {
                                                    obstacle.onHit(projectile.delay, projectile.kind);
                                                }
                                                break;
                                            case 4:
                                                if (obstacle.centerX < beam.x && obstacle.intersects(scrollX - 50, beam.y - 10.0F, beam.x,
                                                        beam.y + 10.0F)) {
                                                    obstacle.onHit(projectile.delay, projectile.kind);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                break;
                            case 4:
                                if (projectile.state == 2) {
                                    // Monsters caught by a missile also get setUpgradeLevel with
                                    // the missile's variant.
                                    int slow = ((Missile) projectile).variant;
                                    for (TowerSprite monster : monsters) {
                                        if (monster.hitTest(projectile.x, projectile.y, projectile.size)) {
                                            monster.onHit(projectile.delay, projectile.kind);
                                            monster.setUpgradeLevel(slow);
                                        }
                                    }
                                    for (HitBarSprite obstacle : obstacles.values()) {
                                        if (obstacle.hitTest(projectile.x, projectile.y, projectile.size)) {
                                            obstacle.onHit(projectile.delay, projectile.kind);
                                        }
                                    }
                                    // The missile is finished and removed in this same frame, so
                                    // it hits only once and draw never sees it.
                                    projectile.finished = true;
                                    projectileIterator.remove();
                                }
                                break;
                            case 6: {
                                // Collect up to three monsters nearest to the tower's current target
                                AttackerSprite tower = ((TargetFollower) projectile).attacker;
                                tower.hitList.clear();
                                if (tower.targetRef != null && !tower.targeting) {
                                    TowerSprite target = (TowerSprite) tower.targetRef.get();
                                    if (target != null) {
                                        // Squared distances to the target pair up with hitList
                                        // slots. A candidate replaces the first slot whose stored
                                        // distance is larger, dropping that slot's monster; only
                                        // when none is larger is it appended, while fewer than
                                        // three are held. Example: distances 1, 4, 9 fill three
                                        // slots, then a later 2 replaces the 4, giving 1, 2, 9.
                                        // WeakReference lets a removed monster go without this
                                        // list holding it.
                                        float[] distances = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
                                        for (TowerSprite other : monsters) {
                                            if (target.hitTest(other.centerX, other.centerY, 200.0F)) {
                                                float dx = other.centerX - target.centerX;
                                                float dy = other.centerY - target.centerY;
                                                float distance = dx * dx + dy * dy;
                                                boolean append = true;
                                                for (int slot = 0; slot < tower.hitList.size(); slot++) {
                                                    if (distance < distances[slot]) {
                                                        distances[slot] = distance;
                                                        tower.hitList.set(slot, new WeakReference<>(other));
                                                        append = false;
                                                        break;
                                                    }
                                                }
                                                if (append && tower.hitList.size() < 3) {
                                                    tower.hitList.add(new WeakReference<>(other));
                                                    distances[tower.hitList.size() - 1] = distance;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    // Sorting every frame with depthComparator fixes the order in which draw
                    // paints overlapping actors.
                    if (visible.size() > 0) {
                        Collections.sort(visible, depthComparator);
                    }
                    // Popups fade through setAlpha(dt) and are removed once dead; while dirty,
                    // they follow the scroll.
                    Iterator<FadingSprite> popupIterator = popups.iterator();
                    while (popupIterator.hasNext()) {
                        FadingSprite popup = popupIterator.next();
                        popup.setAlpha(dt);
                        if (popup.dead) {
                            popupIterator.remove();
                            continue;
                        }
                        if (dirty) {
                            popup.setPosition((int) (popup.centerX - scrollX), (int) (popup.centerY - scrollY));
                        }
                    }
                    if (Globals.gameState == 4 && !GameConfig.paused) {
                        if (!frozen) {
                            switch (Globals.waveState) {
                                case 0:
                                    // On level 2 the scene ends once LevelMap.getRemaining()
                                    // reaches 0: the frame is captured dimmed and state 5 takes
                                    // over.
                                    if (GameConfig.level == 2 && LevelMap.getRemaining() == 0) {
                                        captureBackground();
                                        Globals.gameState = 5;
                                        break;
                                    }
                                    // Each elapsed spawnDelay counts one more tick in the current
                                    // group; entry [1] of waves[level][wave][group] bounds the
                                    // count, and draw builds monsters from entries [0] and [2].
                                    // Delays are 2 s inside a group, 5 s before the next group and
                                    // 10 s before the next wave. For a count of 3, ticks take
                                    // spawned to 1, 2, 3, and the fourth tick reaches 4 and moves
                                    // to the next group.
                                    spawnTimer += dt;
                                    if (spawnTimer >= spawnDelay) {
                                        spawnTimer = 0.0F;
                                        spawned++;
                                        if (spawned > LevelData.getInstance().waves[GameConfig.level][wave][group][1]) {
                                            spawned = 0;
                                            group++;
                                            if (group >= LevelData.getInstance().waves[GameConfig.level][wave].length) {
                                                group = 0;
                                                wave++;
                                                if (wave >= LevelData.getInstance().waves[GameConfig.level].length) {
                                                    // All waves sent
                                                    wave = LevelData.getInstance().waves[GameConfig.level].length - 1;
                                                    group = LevelData.getInstance().waves[GameConfig.level][wave].length - 1;
                                                    spawned = LevelData.getInstance().waves[GameConfig.level][wave][group][1];
                                                    Globals.waveState = 1;
                                                    portal.updateCount(0);
                                                    break;
                                                }
                                                spawnDelay = 10.0F;
                                                // When the wave about to start is the 5th, 10th and
                                                // so on (index 4, 9, ...), the frame is captured
                                                // dimmed and state 3 makes draw show only that
                                                // still.
                                                if ((wave + 1) % 5 == 0) {
                                                    captureBackground();
                                                    Globals.gameState = 3;
                                                }
                                                // Tutorial steps 7 and 9 start as wave index 6 or 7
                                                // begins; each tops up item slot 1 or 2 of
                                                // LevelMap.getItemCounts() to at least one use,
                                                // opens the item panel and enters state 1.
                                                if ((wave == 6 || wave == 7) && tutorial != null) {
                                                    switch (tutorial.index) {
                                                        case 7:
                                                            if (LevelMap.getItemCounts()[1] <= 0) {
                                                                LevelMap.getItemCounts()[1] = 1;
                                                            }
                                                            tutorial.start(800, 0, 0, 90, 337, 120);
                                                            menu.start();
                                                            setGameState(1);
                                                            break;
                                                        case 9:
                                                            if (LevelMap.getItemCounts()[2] <= 0) {
                                                                LevelMap.getItemCounts()[2] = 1;
                                                            }
                                                            tutorial.start(800, 0, 0, 90, 546, 119);
                                                            menu.start();
                                                            setGameState(1);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            } else {
                                                spawnDelay = 5.0F;
                                            }
                                        } else {
                                            spawnDelay = 2.0F;
                                        }
                                        portal.showCount(LevelData.getInstance().waves[GameConfig.level].length - wave);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Some hints come back on their own: after step 0 or 1 has stayed in state
                        // 3 for over 20 s, step 1 is shown again with the view eased to x 250, and
                        // step 2 repeats after 30 s at x 200. tutorialTimer is shared and only
                        // cleared when one of these fires.
                        if (tutorial != null) {
                            switch (tutorial.index) {
                                case 0:
                                case 1:
                                    if (tutorial.state == 3) {
                                        tutorialTimer += dt;
                                        if (tutorialTimer > 20.0F) {
                                            tutorialTimer = 0.0F;
                                            tutorial.index = 1;
                                            if (tutorial.index == 0 || tutorial.index == 1) {
                                                tutorial.start(-50, 480, 402, 90, 100, 270);
                                                setGameState(1);
                                                scrollTo(250, 0, false);
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    if (tutorial.state == 3) {
                                        tutorialTimer += dt;
                                        if (tutorialTimer > 30.0F) {
                                            tutorialTimer = 0.0F;
                                            scrollTo(200, 0, false);
                                            tutorial.start(-50, 480, 402, 90, 111, 154);
                                            setGameState(1);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Item 0 only arms item mode: the next tap on a tower in onTouch upgrades it and takes one use
     * from LevelMap.getItemCounts()[0]. Item 1 freezes monsters for 5 s, and item 2 adds 1000 to
     * money at once, with the counter catching up in draw. With a tutorial present, items 1 and 2
     * return to state 4.
     */
    public final void useItem(int item) {
        switch (item) {
            case 0:
                // With no towers there is nothing to upgrade, so the only effect is moving a
                // present tutorial on and back to state 4.
                if (towers.size() == 0) {
                    if (tutorial != null) {
                        tutorial.advance();
                        setGameState(4);
                    }
                    return;
                }
                upgradeMenuOpen = false;
                buildMenuOpen = false;
                itemMode = 1;
                if (selection != null) {
                    selection.selected = false;
                }
                if (tutorial != null) {
                    boolean first = true;
                    for (AttackerSprite tower : towers.values()) {
                        if (first) {
                            // Point the tutorial hint at the first tower
                            tower.state = 1;
                            scrollTo((int) tower.centerX - 200, (int) tower.centerY - 240, false);
                            // The hint enters from the corner on the tower's side: screen x below
                            // 400 picks x 0, else 700; y below 240 picks the top with angle 90,
                            // else the bottom with angle 0. The hint square uses targetScrollX and
                            // targetScrollY, where the view settles after scrollTo, so it matches
                            // the tower once scrolling ends.
                            int cornerX = tower.x < 400 ? 0 : 700;
                            int angle;
                            int cornerY;
                            if (tower.y < 240) {
                                angle = 90;
                                cornerY = 0;
                            } else {
                                cornerY = 480;
                                angle = 0;
                            }
                            int x = (int) (tower.centerX - targetScrollX);
                            hintLeft = x - 30;
                            hintRight = x + 30;
                            int y = (int) (tower.centerY - targetScrollY);
                            hintTop = y - 30;
                            hintBottom = y + 30;
                            tutorial.start(cornerX, cornerY, 402, angle, x - 76, y - 76);
                            first = false;
                            continue;
                        }
                        // Every other tower is put into state 1 as well; without a tutorial,
                        // update's tower loop does the same while the state is 4.
                        tower.state = 1;
                    }
                }
                return;
            case 1:
                frozen = true;
                freezeTimer = 0.0F;
                if (tutorial != null) {
                    setGameState(4);
                }
                break;
            case 2:
                money += 1000;
                if (tutorial != null) {
                    setGameState(4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints one frame from the state update left. States 3 and 5 to 9 show only the cached,
     * dimmed bitmap. Otherwise the map comes first, then the portal, visible actors in depth
     * order, projectiles, obstacles, popups, the money counter, the tap marker, open menus, the
     * item panel, the tutorial and the banner, later ones covering earlier ones. It also changes
     * state: it builds monsters when the portal signals, settles the wave outcome and moves the
     * tutorial on.
     */
    public final void draw(Canvas canvas, Paint paint) {
        switch (Globals.gameState) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                canvas.drawBitmap(mapBitmap, -5.0F, -5.0F, paint);
                break;
            default: {
                if (dirty) {
                    // No offset while the map is drawn straight onto the screen.
                    drawOffsetX = 0;
                    drawOffsetY = 0;
                    // The cached map is only refreshed once scrolling has stopped
                    if (!rowsChanged && !colsChanged) {
                        // The bitmap is 10 px larger each way than the view and blitted at -5, so
                        // drawing into it at offset 5 lines up with direct drawing at offset 0.
                        // Clearing dirty means later frames just blit the bitmap until something
                        // sets dirty again.
                        drawOffsetX = 5;
                        drawOffsetY = 5;
                        mapBitmap.eraseColor(0);
                        drawMap(mapCanvas, paint);
                        canvas.drawBitmap(mapBitmap, -5.0F, -5.0F, paint);
                        dirty = false;
                    } else {
                        // While scrolling, the map is painted straight onto the screen and dirty
                        // stays set, so the bitmap is rebuilt in the first still frame.
                        drawMap(canvas, paint);
                    }
                    // Open menus are moved with the map so they stay over the cell they belong to.
                    if (buildMenuOpen) {
                        buildMenu.moveTo(menuX - scrollX, menuY - scrollY);
                    }
                    if (upgradeMenuOpen) {
                        upgradeMenu.placeRings(menuX - scrollX, menuY - scrollY);
                    }
                } else {
                    canvas.drawBitmap(mapBitmap, -5.0F, -5.0F, paint);
                }
                portal.draw(canvas, paint);
                // animState 2 from the portal is the signal to spawn: it is reset to 0 and one
                // monster is built from entries [0] and [2] of the wave group update's counters
                // point at.
                if (portal.animState == 2) {
                    portal.animState = 0;
                    TowerSprite monster = new TowerSprite(LevelData.getInstance().waves[GameConfig.level][wave][group][0],
                            LevelData.getInstance().waves[GameConfig.level][wave][group][2]);
                    monsters.add(monster);
                }
                for (Actor actor : visible) {
                    actor.draw(canvas, paint);
                }
                Iterator<Projectile> projectileIterator = projectiles.iterator();
                while (projectileIterator.hasNext()) {
                    Projectile projectile = projectileIterator.next();
                    if (projectile.finished) {
                        projectileIterator.remove();
                        continue;
                    }
                    projectile.draw(canvas, paint);
                }
                for (HitBarSprite obstacle : obstacles.values()) {
                    obstacle.draw(canvas, paint);
                }
                for (FadingSprite popup : popups) {
                    popup.draw(canvas, paint);
                }
                // A destroyed base ends the level while waves are still coming or all have been
                // sent (waveState 0 or 1).
                if (base.health <= 0 && Globals.waveState <= 1) {
                    Globals.waveState = 3;
                }
                // The base check runs first, so if the base falls in the same frame the last
                // monster goes, waveState ends at 3 and this check no longer matches.
                if (Globals.waveState == 1 && monsters.size() == 0) {
                    Globals.waveState = 2;
                }
                // Let the displayed money count towards the real amount
                int difference = shownMoney - money;
                if (difference > 0) {
                    int step = difference / 10;
                    int amount = step <= 0 ? 1 : step;
                    shownMoney -= amount;
                } else if (difference < 0) {
                    int step = difference / 10;
                    int amount = step >= 0 ? -1 : step;
                    shownMoney -= amount;
                }
                canvas.drawBitmap(TextureCache.getBitmap(54), 10.0F, 15.0F, paint);
                NumberRenderer.drawNumber(canvas, paint, TextureCache.getBitmap(63), shownMoney, 78, 34);
                // The marker steps through markerAlpha one entry per draw, skipping fully
                // transparent entries, and hides itself after all 15; it is drawn 41 px left and
                // 33 px up from the cell centre.
                if (markerVisible) {
                    if (markerAlpha[markerFrame] != 0) {
                        paint.setAlpha(markerAlpha[markerFrame]);
                        canvas.drawBitmap(TextureCache.getBitmap(72), markerX - scrollX - 41, markerY - scrollY - 33, paint);
                        paint.setAlpha(255);
                    }
                    markerFrame++;
                    if (markerFrame >= markerAlpha.length) {
                        markerFrame = 0;
                        markerVisible = false;
                    }
                }
                if (buildMenuOpen) {
                    buildMenu.draw(canvas, paint);
                }
                if (upgradeMenuOpen) {
                    upgradeMenu.draw(canvas, paint);
                }
                menu.draw(canvas, paint);
                // Runs only in state 1 with a tutorial. For steps 0, 4, 5, 8 and 10 in state 3 the
                // next hint starts at a fixed screen spot; step 6 in state 3 leaves the game state
                // as it is; step 11 in state 3 drops the tutorial and returns to state 4.
                tutorialDraw:
                if (Globals.gameState == 1 && tutorial != null) {
                    tutorial.draw(canvas, paint);
                    switch (tutorial.index) {
                        case 0:
                            if (tutorial.state == 3) {
                                tutorial.start(0, 0, 0, 0, 349, 351);
                            }
                            break;
                        case 4:
                            if (tutorial.state == 3) {
                                tutorial.start(0, 480, 402, 90, 126, 119);
                            }
                            break;
                        case 5:
                        case 8:
                        case 10:
                            if (tutorial.state == 3) {
                                tutorial.start(0, 480, 0, 0, 336, 346);
                            }
                            break;
                        case 6:
                            if (tutorial.state == 3) {
                                break tutorialDraw;
                            }
                            break;
                        case 11:
                            if (tutorial.state == 3) {
                                Globals.gameState = 4;
                                tutorial = null;
                                // The labelled break matters here: tutorial is now null, so
                                // reaching the state check below would throw.
                                break tutorialDraw;
                            }
                            break;
                        default:
                            break;
                    }
                    if (tutorial.state == 3) {
                        Globals.gameState = 4;
                    }
                }
                // Bitmap 210 shows for as long as the banner is visible; bitmap 209 is laid over
                // it only while the alpha index is rising.
                if (bannerVisible) {
                    canvas.drawBitmap(TextureCache.getBitmap(210), 142.0F, 179.0F, paint);
                    if (bannerFadeIn) {
                        paint.setAlpha(GameConfig.alphaSteps[bannerAlpha]);
                        canvas.drawBitmap(TextureCache.getBitmap(209), 244.0F, 200.0F, paint);
                        paint.setAlpha(255);
                    }
                }
                break;
            }
        }
    }

    /**
     * Routes one touch event. States 6 to 8 ignore input. In state 1 the tutorial sees it first
     * and can confine taps to its highlighted rectangle. If the item panel is in state 4, the
     * event drives the map: one pointer is tracked from down (action 0) to up (action 1), moves
     * (action 2) scroll the view in state 4, and an up without dragging is a tap; any other panel
     * state sends the event to the panel.
     */
    public final void onTouch(TouchPoint event) {
        touch:
        switch (Globals.gameState) {
            case 6:
            case 7:
            case 8:
                break;
            default:
                if (Globals.gameState == 1 && tutorial != null) {
                    // A hint whose handleTouch reports 3 is dismissed: the step advances, after
                    // which index 0 becomes 1, 4 to 6 become 7, 8 becomes 9 and 10 becomes 11, and
                    // the event goes no further.
                    if (tutorial.state == 1 && tutorial.handleTouch(event) == 3) {
                        SoundManager.instance.playSound(SoundIds.BUTTON);
                        tutorial.advance();
                        switch (tutorial.index) {
                            case 0:
                                tutorial.index = 1;
                                break;
                            case 4:
                            case 5:
                            case 6:
                                tutorial.index = 7;
                                break;
                            case 8:
                                tutorial.index = 9;
                                break;
                            case 10:
                                tutorial.index = 11;
                                break;
                            default:
                                break;
                        }
                        break touch;
                    }
                    // While a tutorial step is shown only its highlighted area accepts touches
                    switch (tutorial.index) {
                        case 5:
                            if (!(event.position.x > 121.0F && event.position.x < 285.0F && event.position.y > 114.0F && event.position.y < 279.0F)) {
                                break touch;
                            }
                            break;
                        case 6:
                        case 9:
                        case 11:
                            if (!(event.position.x > 353.0F && event.position.x < 464.0F && event.position.y > 402.0F && event.position.y < 451.0F)) {
                                break touch;
                            }
                            break;
                        case 7:
                            if (!(event.position.x > hintLeft && event.position.x < hintRight && event.position.y > hintTop && event.position.y < hintBottom)) {
                                break touch;
                            }
                            break;
                        case 8:
                            if (!(event.position.x > 330.0F && event.position.x < 495.0F && event.position.y > 114.0F && event.position.y < 279.0F)) {
                                break touch;
                            }
                            break;
                        case 10:
                            if (!(event.position.x > 540.0F && event.position.x < 703.0F && event.position.y > 114.0F && event.position.y < 279.0F)) {
                                break touch;
                            }
                            break;
                        default:
                            break;
                    }
                }
                switch (menu.state) {
                    case 4:
                        // Only the first finger down is tracked; others are ignored until it
                        // lifts. In state 4 a touch down also stops any glide by aiming the scroll
                        // at where the view is now.
                        if (pointerId == -1) {
                            if (event.getActionType() == 0) {
                                pointerId = event.pointerId;
                                lastTouch = new PointF(event.position.x, event.position.y);
                                dragged = false;
                                if (Globals.gameState == 4) {
                                    scrollTo(scrollX, scrollY, false);
                                }
                            }
                        } else if (pointerId == event.pointerId) {
                            switch (event.getActionType()) {
                                case 1:
                                    pointerId = -1;
                                    // A lift after a drag does nothing more. Otherwise the tap is
                                    // handled in this order: tutorial limits, upgrade menu, build
                                    // menu, base, then the tapped tile; each menu and base branch
                                    // ends the handling, so one tap never both closes a menu and
                                    // acts on the map below.
                                    if (!dragged) {
                                        if (Globals.gameState == 1) {
                                            // Tutorial steps 0 and 1 pass only the button area of
                                            // their open menu, or the screen area x 394 to 470, y
                                            // 399 to 460, which then re-anchors the hint. Step 4
                                            // passes only taps on the base, and steps 5 and 6
                                            // advance on their own rectangles.
                                            switch (tutorial.index) {
                                                case 0:
                                                    if (buildMenuOpen) {
                                                        if (!(event.position.x > 330.0F && event.position.x < 390.0F
                                                                && event.position.y > 399.0F && event.position.y < 460.0F)) {
                                                            break touch;
                                                        }
                                                    } else if (event.position.x > 394.0F && event.position.x < 470.0F
                                                            && event.position.y > 399.0F && event.position.y < 460.0F) {
                                                        tutorial.setAnchor(270);
                                                    } else {
                                                        break touch;
                                                    }
                                                    break;
                                                case 1:
                                                    if (upgradeMenuOpen) {
                                                        if (!(event.position.x > 479.0F && event.position.x < 535.0F
                                                                && event.position.y > 399.0F && event.position.y < 460.0F)) {
                                                            break touch;
                                                        }
                                                    } else if (event.position.x > 394.0F && event.position.x < 470.0F
                                                            && event.position.y > 399.0F && event.position.y < 460.0F) {
                                                        tutorial.setAnchor(428);
                                                    } else {
                                                        break touch;
                                                    }
                                                    break;
                                                case 4:
                                                    if (!base.bounds.contains((int) event.position.x, (int) event.position.y)) {
                                                        break touch;
                                                    }
                                                    break;
                                                case 5:
                                                    if (event.position.x > 121.0F && event.position.x < 285.0F
                                                            && event.position.y > 114.0F && event.position.y < 279.0F) {
                                                        tutorial.advance();
                                                    } else {
                                                        break touch;
                                                    }
                                                    break;
                                                case 6:
                                                    if (event.position.x > 353.0F && event.position.x < 464.0F
                                                            && event.position.y > 402.0F && event.position.y < 451.0F) {
                                                        tutorial.advance();
                                                    } else {
                                                        break touch;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        if (upgradeMenuOpen) {
                                            // checkTouch 0 is upgrade: the cost is charged only if
                                            // money covers it, else message 4 is shown. 1 is sell:
                                            // sellValue is paid with a popup and the tower is
                                            // marked dead and removed from towers. Any result
                                            // closes the menu.
                                            switch (upgradeMenu.checkTouch(event)) {
                                                case 0: {
                                                    SoundManager.instance.playSound(SoundIds.UPGRADE);
                                                    AttackerSprite tower = towers.get(upgradeCell);
                                                    if (money >= upgradeMenu.upgradeCost) {
                                                        money -= upgradeMenu.upgradeCost;
                                                        tower.upgrade(false);
                                                    } else {
                                                        GameMainActivity.instance.showMessage(4);
                                                    }
                                                    if (Globals.gameState == 1 && tutorial.index == 1 && tutorial.state == 1) {
                                                        tutorial.advance();
                                                    }
                                                    break;
                                                }
                                                case 1: {
                                                    SoundManager.instance.playSound(SoundIds.SELL);
                                                    AttackerSprite tower = towers.get(upgradeCell);
                                                    addMoney(upgradeMenu.sellValue, tower.centerX, tower.centerY);
                                                    tower.dead = true;
                                                    towers.remove(upgradeCell);
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                            upgradeCell = null;
                                            upgradeMenuOpen = false;
                                            break;
                                        }
                                        // The build menu closes before its answer is read. onTouch
                                        // gives a tower type to buy, -1 for nothing, or -2, which
                                        // shows the same message as an unaffordable upgrade;
                                        // buying takes prices[type] and places the tower on the
                                        // cell saved when the menu opened.
                                        if (buildMenuOpen) {
                                            buildMenuOpen = false;
                                            int choice = buildMenu.onTouch(event);
                                            switch (choice) {
                                                case -2:
                                                    GameMainActivity.instance.showMessage(4);
                                                    break;
                                                case -1:
                                                    break;
                                                default:
                                                    money -= LevelData.getInstance().prices[choice];
                                                    SoundManager.instance.playSound(SoundIds.CROP);
                                                    placeTower(choice, buildCol, buildRow);
                                                    break;
                                            }
                                            break;
                                        }
                                        // A tap on the base opens the item panel. During the
                                        // tutorial this works only in step 4 with its hint up,
                                        // which also gives item slot 0 at least one use.
                                        if (base.bounds.contains((int) event.position.x, (int) event.position.y)) {
                                            if (Globals.gameState == 1) {
                                                if (tutorial.index == 4 && tutorial.state == 1) {
                                                    if (LevelMap.getItemCounts()[0] <= 0) {
                                                        LevelMap.getItemCounts()[0] = 1;
                                                    }
                                                    tutorial.advance();
                                                    SoundManager.instance.playSound(SoundIds.BUTTON);
                                                    menu.start();
                                                }
                                            } else {
                                                SoundManager.instance.playSound(SoundIds.BUTTON);
                                                menu.start();
                                            }
                                            break;
                                        }
                                        // Screen taps are converted to world tiles. Taps beside
                                        // a map smaller than the screen hit no tile.
                                        int worldX = (int) (event.position.x + scrollX);
                                        int worldY = (int) (event.position.y + scrollY);
                                        // A tap at screen (100, 50) with scroll (200, 0) is world
                                        // (300, 50), column 3, row 0. With a centred map scrollX
                                        // is negative and taps left of the map give a negative
                                        // worldX; integer division alone would turn -50 into
                                        // column 0, so the sign check is needed.
                                        int col = worldX / tileSize;
                                        int row = worldY / tileSize;
                                        if (worldX >= 0 && worldY >= 0 && col < cols && row < rows) {
                                            // A tap on an animated tile looks for a monster first:
                                            // each live monster not in state 3 owns a 60 by 60 box
                                            // above its screen point, 30 px to each side, and the
                                            // first hit is selected. Otherwise a blinking marker
                                            // appears on the cell and the upgrade menu closes.
                                            if (MapData.animLayer(MapData.instance.tiles[row][col]) >= 0) {
                                                if (itemMode == 1) {
                                                    itemMode = 0;
                                                    if (selection != null) {
                                                        selection.selected = true;
                                                    }
                                                }
                                                for (Actor monster : monsters) {
                                                    if (!monster.dead && monster.state != 3) {
                                                        if (GeometryUtil.isPointInRect(event.position.x, event.position.y,
                                                                monster.x - 30, monster.y - 60, 60.0F, 60.0F)) {
                                                            select(monster);
                                                            break touch;
                                                        }
                                                    }
                                                }
                                                int cellX = tileSize * col + halfTile;
                                                int cellY = tileSize * row + halfTile;
                                                markerVisible = true;
                                                markerFrame = 0;
                                                markerX = cellX;
                                                markerY = cellY;
                                                upgradeMenuOpen = false;
                                                break;
                                            }
                                            // Obstacles are found by IntPoint(row, col); when the
                                            // tapped cell holds none, every obstacle's bounds are
                                            // tested in world pixels, since one obstacle can cover
                                            // several cells.
                                            IntPoint cell = new IntPoint(row, col);
                                            HitBarSprite obstacle = obstacles.get(cell);
                                            boolean missed;
                                            if (obstacle != null) {
                                                if (itemMode == 1) {
                                                    itemMode = 0;
                                                    if (selection != null) {
                                                        selection.selected = true;
                                                    }
                                                } else {
                                                    select(obstacle);
                                                }
                                                missed = false;
                                            } else {
                                                missed = true;
                                            }
                                            if (missed) {
                                                // Obstacles may cover more than their own cell
                                                for (HitBarSprite candidate : obstacles.values()) {
                                                    float x = event.position.x + scrollX;
                                                    float y = event.position.y + scrollY;
                                                    if (GeometryUtil.isPointInRect(x, y, candidate.bounds.left, candidate.bounds.top,
                                                            candidate.bounds.width(), candidate.bounds.height())) {
                                                        if (itemMode == 1) {
                                                            itemMode = 0;
                                                            if (selection != null) {
                                                                selection.selected = true;
                                                            }
                                                        } else {
                                                            select(candidate);
                                                        }
                                                        missed = false;
                                                        break;
                                                    }
                                                }
                                            }
                                            // Nothing was hit, so the cell centre becomes the menu
                                            // anchor and the tower is looked up with the
                                            // column-first key towers use.
                                            if (missed) {
                                                menuX = tileSize * col + halfTile;
                                                menuY = tileSize * row + halfTile;
                                                IntPoint towerCell = new IntPoint(col, row);
                                                AttackerSprite tower = towers.get(towerCell);
                                                SoundManager.instance.playSound(SoundIds.SELECT_LAYER);
                                                if (tower != null) {
                                                    // In item mode a tapped tower gets upgrade(true),
                                                    // one use of item 0 is taken and saved at once, and
                                                    // the state returns to 4.
                                                    if (itemMode == 1) {
                                                        LevelMap.getItemCounts()[0]--;
                                                        LevelMap.save();
                                                        itemMode = 0;
                                                        tower.upgrade(true);
                                                        if (tutorial != null) {
                                                            tutorial.advance();
                                                        }
                                                        Globals.gameState = 4;
                                                        break touch;
                                                    }
                                                    upgradeMenuOpen = true;
                                                    upgradeCell = new IntPoint(col, row);
                                                    // While tower.stage is below the number of upgrade
                                                    // costs for its type, the menu shows the next cost
                                                    // and an enabled upgrade; at the last stage it gets
                                                    // -1 and false. The other value is three tenths of
                                                    // tower.power by integer division, so power 250
                                                    // gives 75.
                                                    if (tower.stage < LevelData.getInstance().upgradeCosts[tower.type].length) {
                                                        upgradeMenu.configure(tower.range, menuX, menuY,
                                                                LevelData.getInstance().upgradeCosts[tower.type][tower.stage],
                                                                tower.power * 3 / 10, true);
                                                    } else {
                                                        upgradeMenu.configure(tower.range, menuX, menuY, -1, tower.power * 3 / 10, false);
                                                    }
                                                    upgradeMenu.placeRings(menuX - scrollX, menuY - scrollY);
                                                } else {
                                                    buildCol = col;
                                                    buildRow = row;
                                                    buildMenuOpen = true;
                                                    buildMenu.open(menuX, menuY);
                                                }
                                            }
                                            // Any tile tap that gets this far leaves item mode,
                                            // even one that hit no tower.
                                            if (itemMode == 1) {
                                                itemMode = 0;
                                            }
                                        }
                                    }
                                    break;
                                // Moves scroll the map only in state 4. A jump of more than 100 px
                                // on either axis only resets the anchor. Moves of 10 px or less on
                                // both axes are ignored but keep the old anchor, so slow drags add
                                // up: three 4 px moves scroll once the total reaches 12. The
                                // target moves opposite to the finger, so dragging right by 30
                                // brings content from the left into view.
                                case 2:
                                    if (Globals.gameState == 4) {
                                        if (lastTouch == null) {
                                            lastTouch = new PointF(event.position.x, event.position.y);
                                            break;
                                        }
                                        int dx = (int) (event.position.x - lastTouch.x);
                                        int dy = (int) (event.position.y - lastTouch.y);
                                        // Large jumps only reset the anchor, tiny moves are ignored
                                        if (dx <= 100 && dy <= 100 && dx >= -100 && dy >= -100) {
                                            if (dx <= 10 && dy <= 10 && dx >= -10 && dy >= -10) {
                                                break;
                                            }
                                            scrollTo(targetScrollX - dx, targetScrollY - dy, false);
                                            lastTouch = new PointF(event.position.x, event.position.y);
                                            dragged = true;
                                            break;
                                        }
                                        lastTouch = new PointF(event.position.x, event.position.y);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        if (Globals.gameState == 1) {
                            if (tutorial != null && tutorial.state == 1) {
                                switch (menu.handleInput(event)) {
                                    case 1:
                                    case 2:
                                        switch (tutorial.index) {
                                            case 5:
                                            case 6:
                                            case 8:
                                            case 9:
                                            case 10:
                                            case 11:
                                                tutorial.advance();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            menu.handleInput(event);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Queues a tower for update to hand a target; the key is tower.cell, so asking twice before
     * update serves it keeps one entry.
     */
    public final void requestTarget(AttackerSprite tower) {
        pendingTargets.put(tower.cell, tower);
    }

    /**
     * Adds the projectile for the tower's type at the tower centre, after which update and draw
     * run it. Types 0, 4 and 5 take speed from bulletSpeeds by stage, row 0 for type 0 and row 1
     * for types 4 and 5; type 2 gets tower.range * 2; type 6 follows the tower itself; types
     * without a case, such as 1, add nothing.
     */
    public final void fire(AttackerSprite tower, Actor target) {
        switch (tower.type) {
            case 0: {
                float speed = LevelData.getInstance().bulletSpeeds[0][tower.stage];
                projectiles.add(new Arrow(tower.attackValue, target, tower.centerX, tower.centerY, speed));
                break;
            }
            case 2: {
                projectiles.add(new PulseEffect(tower.attackValue, tower.centerX, tower.centerY, tower.range * 2));
                break;
            }
            case 3: {
                // For an obstacle the beam aims half its bounds' height below its centre. The last
                // two arguments are tower.cell.y then tower.cell.x, that is row then column, since
                // tower cells are (col, row).
                float targetY = 0.0F;
                if (target != null) {
                    targetY = target.centerY;
                    if (target instanceof HitBarSprite) {
                        targetY += ((HitBarSprite) target).bounds.height() / 2.0F;
                    }
                }
                projectiles.add(new Beam(tower.attackValue, tower.centerX, tower.centerY, target.centerX, targetY, tower.cell.y, tower.cell.x));
                break;
            }
            case 4: {
                float speed = LevelData.getInstance().bulletSpeeds[1][tower.stage];
                projectiles.add(new Missile(tower.attackValue, target, tower.centerX, tower.centerY, speed, tower.stage));
                break;
            }
            case 5: {
                float speed = LevelData.getInstance().bulletSpeeds[1][tower.stage];
                projectiles.add(new HomingBullet(tower.attackValue, target, tower.centerX, tower.centerY, speed));
                break;
            }
            case 6: {
                projectiles.add(new TargetFollower(tower));
                break;
            }
            default:
                break;
        }
    }

    public final int getScrollY() {
        return scrollY;
    }

    /**
     * Damage is taken from monsterStats[type][1]. The second argument is random from
     * GeometryUtil.randomInRange(2, 6).
     */
    public final void damageBase(int monsterType) {
        base.onHit((float) LevelData.getInstance().monsterStats[monsterType][1], GeometryUtil.randomInRange(2, 6));
    }

    public final void healBase() {
        base.reset();
    }

    /**
     * Builds a level from scratch and must run before start, update, draw or onTouch. reset runs
     * first so the previous level's maps are dropped; buildObstacles needs the new maps and
     * per-cell arrays, so it comes after them.
     */
    public final void load() {
        reset();
        MapData.instance.load(GameConfig.level);
        cellComparator = new IntPointComparator();
        pendingTargets = new TreeMap<>(cellComparator);
        obstacles = new TreeMap<>(cellComparator);
        towers = new TreeMap<>(cellComparator);
        cols = MapData.instance.tiles[0].length;
        rows = MapData.instance.tiles.length;
        mapWidth = cols * tileSize;
        mapHeight = rows * tileSize;
        groundFrame = new int[rows][cols];
        obstacleAnim = new int[rows][cols];
        obstacleFrame = new int[rows][cols];
        // Tiles needed to cover the 800 by 480 view, rounded up: 800 / 78 is 10 with 20 left over,
        // giving 11 columns; 480 / 78 is 6 with 12 left over, giving 7 rows.
        visibleCols = 800 / tileSize;
        if (800 % tileSize != 0) {
            visibleCols++;
        }
        visibleRows = 480 / tileSize;
        if (480 % tileSize != 0) {
            visibleRows++;
        }
        buildObstacles();
        // 810 by 490 leaves 5 px on each side of the view, which draw and captureBackground both
        // rely on; RGB_565 has no alpha, so eraseColor(0) in draw clears it to black.
        mapBitmap = Bitmap.createBitmap(810, 490, Bitmap.Config.RGB_565);
        mapCanvas = new Canvas(mapBitmap);
        // Path points are world pixels [x, y]; the first and last are turned into cells and
        // clamped to the map, so y 1000 on a 10-row map gives row 12, clamped to 9.
        startRow = LevelData.getInstance().paths[GameConfig.level][0][1] / tileSize;
        if (startRow < 0) {
            startRow = 0;
        } else if (startRow >= rows) {
            startRow = rows - 1;
        }
        startCol = LevelData.getInstance().paths[GameConfig.level][0][0] / tileSize;
        if (startCol < 0) {
            startCol = 0;
        } else if (startCol >= cols) {
            startCol = cols - 1;
        }
        int lastPoint = LevelData.getInstance().paths[GameConfig.level].length - 1;
        endRow = LevelData.getInstance().paths[GameConfig.level][lastPoint][1] / tileSize;
        if (endRow < 0) {
            endRow = 0;
        } else if (endRow >= rows) {
            endRow = rows - 1;
        }
        endCol = LevelData.getInstance().paths[GameConfig.level][lastPoint][0] / tileSize;
        if (endCol < 0) {
            endCol = 0;
        } else if (endCol >= cols) {
            endCol = cols - 1;
        }
        scrollTo(0, 0, true);
        depthComparator = new DepthComparator();
        buildMenu = new BuildMenu(LevelData.getInstance().towerTypes[GameConfig.level]);
        upgradeMenu = new RingGroup();
        buildMenuOpen = false;
        LevelData.getInstance().overlayBitmap = TextureCache.getBitmap(80);
        LevelData.getInstance().backgroundBitmap = TextureCache.getBitmap(81);
        LevelData.getInstance().spriteBitmap = TextureCache.getBitmap(63);
        LevelData.getInstance().iconBitmap = TextureCache.getBitmap(53);
        // Starting money is 300, overriding the 100 reset left.
        money = 300;
        shownMoney = 300;
        Globals.levelOver = false;
        selection = null;
        int basePoint = LevelData.getInstance().paths[GameConfig.level].length - 1;
        // The base stands 10 px below the last path point and the portal on the first one; the
        // portal starts with the level's wave count.
        base = new Tower(LevelData.getInstance().paths[GameConfig.level][basePoint][0],
                LevelData.getInstance().paths[GameConfig.level][basePoint][1] + 10);
        base.setPosition((int) base.centerX - scrollX, (int) (base.centerY - scrollY));
        GameConfig.paused = false;
        menu = new ItemShopPanel(true);
        Globals.waveState = 0;
        portal = new SpinningIcon(LevelData.getInstance().paths[GameConfig.level][0][0], LevelData.getInstance().paths[GameConfig.level][0][1]);
        portal.updateCount(LevelData.getInstance().waves[GameConfig.level].length);
    }

    /**
     * Called after load. Every level starts in state 4, except level 0, which enters state 1 with
     * a new tutorial at its first hint.
     */
    public final void start() {
        Globals.gameState = 4;
        switch (GameConfig.level) {
            case 0:
                setGameState(1);
                tutorial = new PopAnimation();
                tutorial.start(800, 480, 0, 0, 354, 351);
                break;
            default:
                break;
        }
    }

    /**
     * Frees the level: map data, all state via reset, and the cached bitmap, which is recycled and
     * cleared, so drawing again needs a new load.
     */
    public final void release() {
        MapData.instance.release();
        reset();
        if (mapBitmap != null) {
            mapBitmap.recycle();
        }
        mapBitmap = null;
    }

    /**
     * Returns the scene to its state before load and drops the maps, menus and LevelData's
     * bitmaps, then releases LevelData. obstacles is cleared before being nulled; afterwards
     * update, draw, onTouch and finish need a new load. money becomes 100 here, and load then sets
     * 300.
     */
    public final void reset() {
        jumpScroll = false;
        scrollX = 0;
        targetScrollX = 0;
        scrollY = 0;
        targetScrollY = 0;
        halfTile = tileSize / 2;
        cols = 0;
        rows = 0;
        mapWidth = 0;
        mapHeight = 0;
        layer = 0;
        animFrames = null;
        frameIndex = 0;
        obstacleFrames = null;
        animIndex = 0;
        groundFrame = null;
        obstacleAnim = null;
        obstacleFrame = null;
        animate = false;
        margin = 3;
        visibleCols = 0;
        visibleRows = 0;
        firstCol = 0;
        colCount = 0;
        firstRow = 0;
        rowCount = 0;
        colsChanged = true;
        rowsChanged = true;
        spawned = 0;
        wave = 0;
        group = 0;
        pointerId = -1;
        monsters.clear();
        projectiles.clear();
        visible.clear();
        if (obstacles != null) {
            obstacles.clear();
        }
        if (popups != null) {
            popups.clear();
        }
        if (animatedCells != null) {
            animatedCells.clear();
        }
        dirty = true;
        money = 100;
        buildMenu = null;
        upgradeMenu = null;
        LevelData.getInstance().backgroundBitmap = null;
        LevelData.getInstance().overlayBitmap = null;
        LevelData.getInstance().spriteBitmap = null;
        LevelData.getInstance().iconBitmap = null;
        cellComparator = null;
        pendingTargets = null;
        obstacles = null;
        towers = null;
        LevelData.release();
    }

    /**
     * Acts only while a tutorial exists: restarts its hint at a fixed spot, eases the view toward
     * (220, 360) and enters state 1, which also closes open menus.
     */
    public final void showItemTutorial() {
        if (tutorial != null) {
            tutorial.start(800, 0, 0, 90, 606, 215);
            scrollTo(220, 360, false);
            setGameState(1);
        }
    }

    /**
     * Copies the last full frame from GameEngine.frameBitmap into the cached bitmap at the 5 px
     * offset, then covers the 800 by 480 area with black at alpha 200 of 255 to dim it. The states
     * that only blit the bitmap show this still, and the map stays dimmed until dirty makes draw
     * rebuild it. SharedPaint is left opaque but keeps the black colour and fill style.
     */
    public final void captureBackground() {
        mapCanvas.drawBitmap(GameEngine.frameBitmap, 5.0F, 5.0F, SharedPaint.paint);
        SharedPaint.paint.setColor(-16777216);
        SharedPaint.paint.setStyle(Paint.Style.FILL);
        SharedPaint.paint.setAlpha(200);
        mapCanvas.drawRect(new Rect(5, 5, 805, 485), SharedPaint.paint);
        SharedPaint.paint.setAlpha(255);
    }

    /**
     * Forces draw to rebuild the map on its next still frame, which also replaces a dimmed capture
     * with the live map.
     */
    public final void invalidate() {
        dirty = true;
    }

    /**
     * Ends the level: captures a dimmed still, then builds the result from obstacles destroyed,
     * base health and money, e.g. 12 obstacles at load with 5 left gives 7. The result must be
     * built before reset, which nulls obstacles.
     */
    public final LevelSelectScreen finish() {
        captureBackground();
        LevelSelectScreen result = new LevelSelectScreen(obstacleCount - obstacles.size(), base.health, money);
        reset();
        return result;
    }
}
