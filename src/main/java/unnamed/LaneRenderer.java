/*
 * Draws a bowling game's screens onto the parent's canvas: a perspective lane built from twenty
 * projected vertices, sprites anchored to world triangles around the ball and on the lane, a
 * horizontally scrolling map of ten stops, and HUD pieces such as the score card, banner, counter,
 * celebration panel and menu. The constructor sets up the Rasterizer and its camera, lays out the
 * lane, builds ten pin mesh sets and then calls resume(), which loads every sprite sheet and
 * image. unloadImages() drops those again, so resume() must run before the next draw call. Every
 * world-anchored sprite goes through drawSprite(), which reuses the shared tmpVerts/tmpScreen
 * scratch buffers. Each timed effect has its own float clock with a reset, an advance(tick) and a
 * draw method that picks a stage from the clock's value.
 */
package unnamed;

/**
 * Draws the lane, the pins, the sprites around the ball and the HUD screens.
 */
public class LaneRenderer {
    /**
     * X of each of the ten stop sprites on the scrolling map; drawScoreboard draws scoreFont frame
     * i here, minus the scroll position. setScrollToFrame centres on the same ten values.
     */
    static final int[] SPRITE_0_PROGRESS = {18, 63, 132, 205, 299, 372, 431, 476, 480, 394};
    /**
     * Y of the ten stop sprites, added to the map's top edge (screenHeight - 220) in
     * drawScoreboard.
     */
    static final int[] SPRITE_1_PROGRESS = {116, 142, 177, 172, 143, 116, 130, 166, 169, 187};
    /**
     * X of the ten blinking markers; frame 10 is drawn beside each one, one frame-11 width to the
     * right.
     */
    static final int[] SPRITE_2_PROGRESS = {6, 56, 124, 202, 297, 360, 419, 463, 504, 384};
    /**
     * Y of the ten blinking markers, relative to the map's top edge.
     */
    static final int[] SPRITE_3_PROGRESS = {99, 127, 162, 166, 129, 101, 115, 151, 199, 171};
    /**
     * X of the text label for stop i, which is string 85 + i.
     */
    static final int[] SPRITE_BASE_X = {27, 78, 146, 220, 317, 379, 438, 483, 473, 403};
    /**
     * Y of the text label for stop i, relative to the map's top edge.
     */
    static final int[] SPRITE_BASE_Y = {108, 132, 168, 156, 132, 107, 122, 158, 203, 177};

    /**
     * Dot path between stops: row k holds five points for the segment leaving stop k. Completed
     * segments 1 to lane-1 are drawn in full, and the current row is drawn up to pinAnim. The last
     * point of a row is where the frame-19 head sits while that segment is in progress.
     */
    static final int[][][] SPRITE_POSITIONS = {
        { { 7, 112 }, { 7, 112 }, { 7, 112 }, {  7, 112 }, {  4, 112 } },
        { {26, 123 }, {33, 129 }, {40, 136 }, { 48, 142 }, { 50, 146 } },
        { {82, 158 }, {92, 165 }, {101, 171}, {111, 177 }, {117, 180 } },
        { {156,185 }, {167, 184}, {178, 184}, {189, 183 }, { 197, 181} },
        { {241,178 }, {251, 174}, {261, 170}, { 272, 165}, {282, 158 } },
        { {332, 150}, {340, 141}, {346, 133}, { 353, 125}, {358, 114 } },
        { {382, 120}, {389, 123}, {398, 127}, {407, 130 }, {415, 129 } },
        { {439, 138}, {445, 145}, {451, 153}, {457, 159 }, {461, 164 } },
        { {482, 172}, {487, 179}, {492, 187}, {498, 194 }, {506, 201 } }
    };

    /**
     * Countdown, in the same units as tick, that startBonus gives the highlighted icon before
     * drawBonusText clears bonusKind back to 0.
     */
    static final float ROLL_TIMER_DELAY = 0.2f;

    public DialogRenderer game = null;
    public Board state = null;
    public Camera camera = null;
    public Rasterizer scene = null;
    /**
     * Twenty lane vertices in left/right pairs (even index left, odd right). layoutPins rebuilds
     * and transforms them, and drawPins projects them into pinScreen.
     */
    public Vec3[] pinVertices = null;
    public Point3[] pinScreen = null;
    /**
     * Nine fill colours, one per quad between consecutive vertex pairs; drawPins and
     * drawThrowMarks pick ranges of it by index.
     */
    public int[] pinColors = null;

    /**
     * Background pixels scrolled per world unit of camera z, set in resume from the image height.
     */
    public float screenScale;
    /**
     * Pixel offset that scrollPos moves toward, kept within 0 to twice the screen width by
     * addScroll.
     */
    public int scrollTarget;
    /**
     * Current horizontal map offset; updateScroll moves it in whole-pixel steps and drawScoreboard
     * truncates it to int.
     */
    public float scrollPos;
    /**
     * Progress, from 0 to 5, of the dot path on the current map segment; it grows only once
     * scrollPos has reached scrollTarget.
     */
    public float pinAnim;

    public PngImage backgroundImage = null;
    public Model spriteSheetA = null;
    public AnimatedSprite frameSprite = null;
    public AnimatedSprite pinSprite = null;
    public AnimatedSprite markSprite = null;
    public Model spriteSheetB = null;
    public AnimatedSprite counterSprite = null;
    public AnimatedSprite numberSprite = null;
    public PngImage splashImage = null;
    public PngImage overlayImage = null;
    public AnimatedSprite scoreFont = null;
    public AnimatedSprite digitSprite = null;
    public AnimatedSprite hudSprite = null;

    /**
     * Screen rectangle of the sprite probed in drawFrameMarks, widened there for the multi-part
     * cases. drawBonusText and drawTotals place their HUD pieces from it, so it keeps the last
     * value when nothing updates it.
     */
    public Bounds bonusRect = null;
    /**
     * Shared scratch world vertices: six for drawThrowMarks, three for drawSprite. Any method
     * using them overwrites what another left there.
     */
    public Vec3[] tmpVerts = null;
    /**
     * Shared scratch screen points matching tmpVerts; drawSprite and drawBallTile overwrite entry
     * 1 with width and height.
     */
    public Point3[] tmpScreen = null;

    /**
     * Ten pin offsets in rows of 1, 2, 3 and 4, at z from 1220 (front pin) to 1280 (back row), 24
     * units apart sideways.
     */
    public Vec3[] pinPositions = null;
    /**
     * One mesh set per pin position, built from a shared base model in initPinLayout.
     */
    public MeshSet[] pinLanes = null;

    /**
     * Grows by 10 per tick unit; drawScoreboard takes it modulo 4 to get the blink phase.
     */
    public float animClock;
    /**
     * Splash stage clock; it rises by 20 per tick unit until it reaches 4, and each whole unit
     * selects one drawSplash stage.
     */
    public float splashTime;
    /**
     * Which bonus icon is highlighted: 1 left, 2 right, 0 none.
     */
    public int bonusKind;
    public float bonusTimer;
    /**
     * Banner clock, 0 to 5; drawBanner shows more pieces as it rises and the full banner from 5
     * on.
     */
    public float bannerTime;
    /**
     * Counter clock; advanceCounter raises it to 2 and holds it there, and it advances again only
     * once it is 3 or more.
     */
    public float counterTime;
    /**
     * Clock for drawOverlay; advanceCelebration holds it at 7 and moves it only from 8 up.
     */
    public float celebrationTime;
    /**
     * Clock for drawCelebration; advanceOverlay holds it at 4 and moves it only from 5 up.
     */
    public float overlayTime;

    /**
     * Constructs game screen bundle.
     *
     * @param game  parent game object
     * @param state game state that is drawn
     */
    public LaneRenderer(DialogRenderer game, Board state) {
        super();
        this.game = game;
        this.state = state;
        // The rasterizer covers the whole screen, so projected points are in screen pixels.
        scene = new Rasterizer(DialogRenderer.screenWidth, DialogRenderer.screenHeight);
        camera = scene.getCamera();
        // Width over height, e.g. a 176 by 208 screen gives about 0.846, passed so that horizontal
        // scale follows the screen shape.
        final float aspect = (float)DialogRenderer.screenWidth/DialogRenderer.screenHeight;
        camera.setPerspectiveScaleX(54.122f, aspect, 1.0f, 100.0f);
        // Tilts the camera by a fixed -13 before any vertex is transformed.
        camera.rotate(-13);

        // Scratch entries are allocated once here, so drawing reuses them instead of creating
        // vectors each frame.
        tmpVerts = new Vec3[6];
        tmpScreen = new Point3[6];
        for (int i = 5; i >= 0; i--) {
            tmpVerts[i] = new Vec3();
            tmpScreen[i] = new Point3();
        }

        // Twenty vertices make ten left/right pairs, 150 units apart along z.
        pinVertices = new Vec3[20];
        pinScreen = new Point3[20];
        for (int i = 19; i >= 0; i--) {
            pinVertices[i] = new Vec3();
            pinScreen[i] = new Point3();
        }

        // speed is the lane half-width and timeLeft its target. Starting both at 45 means
        // animateAngle changes nothing until setTargetAngle sets a new target.
        state.speed = 45;
        state.timeLeft = 45;
        layoutPins(state.speed);

        bonusRect = new Bounds();
        pinColors = new int[9];
        pinColors[0] = 0xF60509;
        pinColors[1] = 0xDD1420;
        pinColors[2] = 0xC5233A;
        pinColors[3] = 0xA5365A;
        pinColors[4] = 0x804C7F;
        pinColors[5] = 0x635D9C;
        pinColors[6] = 0x4173BF;
        pinColors[7] = 0x148DEB;
        pinColors[8] = 0x169DFF;
        // Reference depth for the pin layout; it equals the z that layoutPins gives the last
        // vertex pair (9 * 150 - 50 = 1300).
        final float baseZ = 1300.0f;
        pinPositions = new Vec3[10];
        pinPositions[0] = new Vec3(0.0f, 0.0f, baseZ - 80.0f);
        pinPositions[1] = new Vec3(-12.0f, 0.0f, baseZ - 60.0f);
        pinPositions[2] = new Vec3(+12.0f, 0.0f, baseZ - 60.0f);
        pinPositions[3] = new Vec3(-24.0f, 0.0f, baseZ - 40.0f);
        pinPositions[4] = new Vec3(0.0f, 0.0f, baseZ - 40.0f);
        pinPositions[5] = new Vec3(+24.0f, 0.0f, baseZ - 40.0f);
        pinPositions[6] = new Vec3(-36.0f, 0.0f, baseZ - 20.0f);
        pinPositions[7] = new Vec3(-12.0f, 0.0f, baseZ - 20.0f);
        pinPositions[8] = new Vec3(+12.0f, 0.0f, baseZ - 20.0f);
        pinPositions[9] = new Vec3(+36.0f, 0.0f, baseZ - 20.0f);

        // Must follow the pinPositions setup, because every mesh set is moved to one of those
        // positions.
        initPinLayout();
        // Loads every sprite sheet and image, so the renderer can draw as soon as the constructor
        // returns.
        resume();
    }

    /**
     * Clears the references that resume() sets; splashImage is left to releaseSplash. No draw
     * method that uses these fields may run until resume() loads them again.
     */
    public void unloadImages() {
        // Drop the sprites and images loaded by resume()
        spriteSheetA = null;
        spriteSheetB = null;
        backgroundImage = null;
        overlayImage = null;
        frameSprite = null;
        pinSprite = null;
        markSprite = null;
        counterSprite = null;
        numberSprite = null;
        scoreFont = null;
        digitSprite = null;
        hudSprite = null;
    }

    /**
     * Loads both sprite sheets, the two images and every AnimatedSprite by numeric resource id,
     * replacing any earlier instances. The constructor calls it, and it must be called again after
     * unloadImages().
     */
    public void resume() {
        spriteSheetA = new Model();
        spriteSheetA.load(5120);
        spriteSheetB = new Model();
        spriteSheetB.load(6144);

        // Get scaling factor for the scrolling background
        backgroundImage = new PngImage();
        backgroundImage.open(3072, null);
        // 1150 is also the wrap period in updateCamera, so moving the camera through one period
        // scrolls the background by the image's extra height. For example, an image 1300 high on a
        // 320-high screen gives 980 / 1150, about 0.852 pixels per unit.
        screenScale = Math.abs(backgroundImage.getHeight() - DialogRenderer.screenHeight) / 1150.0f;

        overlayImage = new PngImage();
        overlayImage.open(3077, null);

        pinSprite = new AnimatedSprite();
        pinSprite.load(5122, 5125);

        frameSprite = new AnimatedSprite();
        // Mode 2 loads frameSprite from a different resource pair and draws it at depth 1 instead
        // of 0.
        if (state.mode == 2) {
            frameSprite.load(3076, 5127);
            frameSprite.setDepth((short) 1);
        } else {
            frameSprite.load(5124, 5127);
            frameSprite.setDepth((short) 0);
        }

        markSprite = new AnimatedSprite();
        markSprite.load(6145, 6148);

        counterSprite = new AnimatedSprite();
        counterSprite.load(6146, 6149);

        numberSprite = new AnimatedSprite();
        numberSprite.load(6147, 6150);

        scoreFont = new AnimatedSprite();
        scoreFont.load(3074, 8194);

        digitSprite = new AnimatedSprite();
        digitSprite.load(3073, 8193);

        hudSprite = new AnimatedSprite();
        hudSprite.load(5123, 5126);
    }

    /**
     * Creates a new splash image on each call; pair it with releaseSplash, which destroys it.
     */
    public void loadSplash() {
        // Load the splash screen image
        splashImage = new PngImage();
        splashImage.open(3078, null);
    }

    public void releaseSplash() {
        // The null check lets releaseSplash run repeatedly or before any loadSplash.
        if (splashImage != null) {
            splashImage.destroy();
            splashImage = null;
        }
    }

    /**
     * Builds 26 meshes from ranges of one base model and copies that set to all ten pin positions.
     * It then remaps each mesh's offsetX from a column number to a pin index through the pin's row
     * of laneIndexMap, where -1 means no pin.
     */
    public void initPinLayout() {
        // Sprite indices of the triangles, read per mesh from its start position
        short[] pinAnimData = {
            0, 7, 7, 7, 6, 5, 5, 5, 4, 3, 3, 3, 6, 1, 0, 0,
            7, 7, 6, 7, 7, 7, 6, 5, 5, 5, 4, 3, 3, 3, 6, 1,
            0, 0, 7, 7, 6, 20, 20, 24, 11, 23, 6, 20, 24, 3, 11, 5,
            6, 19, 21, 22, 17, 23, 11, 10, 24, 20, 14, 0, 19, 21, 22, 17,
            23, 11, 10, 24, 21, 22, 17, 23, 4, 10, 16, 20, 1, 13, 12, 2,
            24, 9, 21, 22, 6, 9, 24, 2, 12, 22, 22, 6, 9, 24, 2, 12,
            22, 22, 6, 19, 21, 18, 22, 17, 23, 4, 10, 16, 9, 15, 8, 14,
            19, 22, 23, 4, 10, 9, 14, 19, 21, 21, 18, 22, 22, 22, 17, 17,
            17, 17, 17, 19, 21, 18, 22, 17, 23, 4, 10, 19, 22, 23, 4, 10,
            9, 14, 21, 22, 6, 9, 24, 2, 12, 22, 22, 6, 9, 24, 2, 12,
            22, 22, 6, 19, 21, 22, 17, 23, 11, 10, 24, 20, 14, 0, 19, 21,
            22, 17, 23, 11, 10, 24, 14, 8, 9, 16, 10, 11, 23, 12, 13, 19,
            0, 14, 8, 9, 16, 10, 11, 23, 12, 8, 9, 6, 22, 12, 2, 24,
            2, 2, 9, 6, 22, 12, 2, 24, 9, 9, 6, 14, 9, 10, 4, 23,
            22, 19, 14, 8, 15, 9, 16, 10, 4, 23, 14, 8, 8, 15, 9, 9,
            9, 16, 16, 16, 16, 16, 14, 9, 10, 4, 23, 22, 19, 14, 8, 15,
            9, 16, 10, 4, 23, 17, 22, 18, 21, 19, 8, 9, 6, 22, 12, 2,
            24, 9, 9, 6, 22, 12, 2, 24, 9, 9, 6, 8, 9, 16, 10, 4,
            23, 17, 13, 1, 20, 24, 2, 12, 22, 14, 8, 9, 16, 10, 11, 23,
            12, 13, 19, 0, 14, 8, 9, 16, 10, 11, 23, 12, 13, 13, 12, 11,
            10, 6, 13, 12, 3, 11, 5, 6, 7, 7, 7, 6, 5, 5, 5, 4,
            3, 3, 3, 6, 1, 0, 0, 7, 7, 6
        };

        // Per mesh: first triangle, triangle count and two offset values
        short[] triangleData = {
            0, 1, 0, 0,
            1, 18, 1, 0,
            19, 18, 2, 60,
            37, 12, 2, 40,
            49, 19, 2, 30,
            68, 14, 2, 10,
            82, 17, 2, 350,
            99, 13, 0, 0,
            112, 7, 4, 120,
            119, 12, 4, 100,
            131, 8, 4, 90,
            139, 7, 4, 80,
            146, 17, 4, 60,
            163, 19, 4, 70,
            182, 19, 7, 290,
            201, 17, 7, 300,
            218, 7, 7, 280,
            225, 8, 7, 270,
            233, 12, 7, 260,
            245, 7, 7, 240,
            252, 13, 0, 0,
            265, 17, 9, 10,
            282, 14, 9, 350,
            296, 19, 9, 330,
            315, 12, 9, 320,
            327, 18, 9, 300
        };

        // For each lane, remaps a mesh's offsetX to another pin index
        short[][] laneIndexMap = {
            {-1,  4, 2, -1, -1, -1, -1, -1, -1, 1},
            {-1,  7, 4,  5,  2,  0, -1, -1, -1, 3},
            {-1,  8, 5, -1, -1, -1,  0,  1,  3, 4},
            {-1, -1, 7,  8,  4,  1, -1, -1, -1, 6},
            {-1, -1, 8,  9,  5,  2,  1,  3,  6, 7},
            {-1, -1, 9, -1, -1, -1,  2,  4,  7, 8},
            {-1, -1, -1, -1,  7,  3, -1, -1, -1, -1},
            {-1, -1, -1, -1,  8,  4,  3,  6, -1, -1},
            {-1, -1, -1, -1,  9,  5,  4,  7, -1, -1},
            {-1, -1, -1, -1, -1, -1,  5,  8, -1, -1}
        };

        // Split the base model into meshes, then copy them for every pin
        Model baseModel = new Model();
        // Source geometry; each mesh copies a contiguous triangle range out of it.
        baseModel.load(5121);
        pinLanes = new MeshSet[10];
        pinLanes[0] = new MeshSet();
        // Four shorts per mesh in triangleData gives 104 / 4 = 26 meshes.
        pinLanes[0].meshes = new Model[triangleData.length >> 2];
        for (int i = pinLanes[0].meshes.length - 1; i >= 0; i--) {
            // Row start in triangleData; e.g. mesh 2 reads entries 8 to 11, giving start 19, count
            // 18, offsets 2 and 60.
            int j = i << 2;
            pinLanes[0].meshes[i] = new Model();
            // Copies triangleData[j+1] triangles starting at triangleData[j]; mesh 2 takes
            // triangles 19 to 36.
            pinLanes[0].meshes[i].copyTriangles(baseModel.triangles, triangleData[j], triangleData[j + 1]);
            // Sprite frame indices come from the same start, so index k of a mesh belongs to its
            // triangle k (drawBallTile reads them this way).
            pinLanes[0].meshes[i].copyIndices(pinAnimData, triangleData[j]);
            // Columns 2 and 3 become offsetX and offsetY; offsetX is rewritten later through
            // laneIndexMap.
            pinLanes[0].meshes[i].setOffset(triangleData[j + 2], triangleData[j + 3]);
        }
        // Pins 1 to 9 copy set 0 before set 0 is moved, so each copy starts from the untransformed
        // base geometry.
        for (int i = 9; i >= 1; i--) {
            pinLanes[i] = new MeshSet();
            pinLanes[i].copyFrom(pinLanes[0]);
            pinLanes[i].transform(pinPositions[i]);
            pinLanes[i].draw(scene);
        }
        // Set 0 is transformed last for the reason above.
        pinLanes[0].transform(pinPositions[0]);
        pinLanes[0].draw(scene);
        // Each mesh's offsetX (0, 1, 2, 4, 7 or 9 from triangleData) selects a column of the pin's
        // row. For example, pin 1's mesh with offsetX 2 becomes laneIndexMap[1][2] = 4, and pin
        // 0's mesh with offsetX 0 becomes -1.
        for (int i = 9; i >= 0; i--) {
            for (int j = pinLanes[i].meshes.length - 1; j >= 0; j--) {
                pinLanes[i].meshes[j].offsetX = laneIndexMap[i][pinLanes[i].meshes[j].offsetX];
            }
        }
    }

    /**
     * Sets only the target; animateAngle then moves state.speed toward it over later ticks.
     */
    public void setTargetAngle(float angle) {
        state.timeLeft = angle;
    }

    /**
     * Moves state.speed toward state.timeLeft at 100 units per tick unit without overshooting, and
     * rebuilds the lane only when the value changed. For example, speed 45, target 30 and tick
     * 0.05 give 40, 35 and then 30.
     */
    public void animateAngle(float tick) {
        // Aim the camera
        if (state.finished) {
            updateCamera(state.ballPosition.x, state.ballPosition.y, state.ballPosition.z);
        }

        // Move speed towards its target
        if (state.speed > state.timeLeft) {
            state.speed -= 100.0f * tick;
            if (state.speed < state.timeLeft) {
                state.speed = state.timeLeft;
            }
            layoutPins(state.speed);
        } else {
            if (state.speed < state.timeLeft) {
                state.speed += 100.0f * tick;
                if (state.speed > state.timeLeft) {
                    state.speed = state.timeLeft;
                }
                layoutPins(state.speed);
            }
        }
    }

    /**
     * Builds the twenty lane vertices as left/right pairs at -hushSpan and +hushSpan, pair k at z
     * = 150k, with the first pair pulled to -10 and the last pair brought 50 nearer. For example,
     * hushSpan 30 puts vertex 7 at (30, 0, 450).
     */
    public void layoutPins(float hushSpan) {
        for (int i = 19; i >= 0; i--) {
            pinVertices[i].x = (i & 1) > 0 ? hushSpan : -hushSpan;
            pinVertices[i].y = 0.0f;
            pinVertices[i].z = (i >> 1) * 150.0f;
        }
        pinVertices[0].z = -10.0f;
        pinVertices[1].z = -10.0f;
        pinVertices[19].z -= 50.0f;
        pinVertices[18].z -= 50.0f;
        // Below 45 the far pair stays at ±45, so the far end is never narrower than 90.
        if (hushSpan < 45.0f) {
            pinVertices[19].x = +45.0f;
            pinVertices[18].x = -45.0f;
        }
        // Transforms in place, which is why every call rebuilds all coordinates from scratch
        // rather than adjusting the previous ones.
        scene.transformVertices(pinVertices, 0, pinVertices, 0, 20);
    }

    /**
     * Places the camera 70 above the point and 90 behind it along z, after wrapping z by 1150. If
     * wrap reduces modulo 1150, z = 2400 gives 100 and then a camera z of 10.
     */
    public void updateCamera(float x, float y, float z) {
        // Back off the aim point
        camera.setPosition(x, y + 70.0f, MathUtil.wrap(z, 1150.0f) - 90.0f);
    }

    /**
     * Sets the draw depth of the mesh tile sprite that drawBallTile uses.
     */
    public void applyFilterY(short q) {
        frameSprite.setDepth(q);
    }

    /**
     * Sets the draw depth of pinSprite, which drawFrameMarks draws at the ball.
     */
    public void applyFilterX(short q) {
        pinSprite.setDepth(q);
    }

    /**
     * Adding 90 cancels the offset that updateCamera subtracts, so the scroll depends on the
     * wrapped z times screenScale, and the image moves up as the camera moves forward.
     */
    public void drawBackground() {
        final int scrollHeight = (int)((camera.getPosition().z + 90.0f) * screenScale);
        game.canvas.drawImage(backgroundImage, 0, -scrollHeight, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 0);
    }

    /**
     * Projects all twenty vertices, then fills the quads between consecutive pairs.
     */
    public void drawPins() {
        scene.projectToScreen(pinVertices, 0, pinScreen, 0, 20);
        // Modes 3 and 4 leave quads 3 and 4 out (vertices 6 to 11). drawThrowMarks fills that gap
        // with colours 3 and 4 at a shifted x.
        if (state.mode == 3 || state.mode == 4) {
            drawPinSprites(pinScreen, 0, pinColors, 0, 3);
            drawPinSprites(pinScreen, 10, pinColors, 5, 4);
        } else {
            drawPinSprites(pinScreen, 0, pinColors, 0, 9);
        }
    }

    /**
     * Fills vertexCount quads starting at vertex firstIndex, where quad j uses vertices f+2j,
     * f+2j+1, f+2j+2 and f+2j+3. Each quad is drawn as two triangles sharing the diagonal from
     * f+2j to f+2j+3, coloured with pinColors[colorIndex + j].
     */
    public void drawPinSprites(Point3[] vertices, int firstIndex, int[] colors, int colorIndex, int vertexCount) {
        for (int j = vertexCount - 1; j >= 0; j--) {
            scene.fillTriangle(game.canvas, vertices[firstIndex + (j << 1)], vertices[firstIndex + (j << 1) + 1], vertices[firstIndex + (j << 1) + 3], pinColors[colorIndex + j]);
            scene.fillTriangle(game.canvas, vertices[firstIndex + (j << 1)], vertices[firstIndex + (j << 1) + 2], vertices[firstIndex + (j << 1) + 3], pinColors[colorIndex + j]);
        }
    }

    /**
     * Projects one mesh triangle and draws that triangle's own frame from frameSprite. Vertex 2 is
     * the top-left anchor, x1 - x0 is the width (at least 2), and y0 - y2 is the height.
     */
    public void drawBallTile(short baseIndex, short pinIndex, short triIndex) {
        scene.projectToScreen(pinLanes[baseIndex].meshes[pinIndex].triangles[triIndex].vertices, 0, tmpScreen, 0, 3);
        // The minimum of 2 keeps a distant tile at least two pixels wide.
        tmpScreen[1].x = Math.max(2, tmpScreen[1].x - tmpScreen[0].x);
        tmpScreen[1].y = tmpScreen[0].y - tmpScreen[2].y;
        frameSprite.drawRegion(game.canvas, pinLanes[baseIndex].meshes[pinIndex].indices[triIndex], tmpScreen[2].x, tmpScreen[2].y, tmpScreen[1].x, tmpScreen[1].y, 0, 1);
    }

    /**
     * Draws markSprite frame 35 on sheet B's triangle 42, offset by the given position.
     */
    public void drawArrow(Vec3 position) {
        drawSprite(spriteSheetB.triangles[42].vertices, position, markSprite, 35, 0, 1, null);
    }

    /**
     * Draws the sprites attached to the ball for state.ballType and records one of them in
     * bonusRect. It draws nothing while state.visible is set, because drawMarks shows the hover
     * marks then.
     */
    public void drawFrameMarks() {
        if (state.visible) {
            return;
        }
        // Values are rounded to the nearest whole number, e.g. 2.6 gives 3, then taken modulo the
        // number of frames each case cycles through.
        final int frame = (int)(state.offsetX + 0.5f);
        final int pins = (int)(state.offsetY + 0.5f);

        int chainFrame;
        int chainPins;
        Vec3 position = new Vec3(state.ballPosition);
        // Types 0 to 3 and 6 probe pinSprite into bonusRect, types 4 and 5 probe a markSprite
        // part, and types 7 and other values leave bonusRect untouched.
        switch (state.ballType) {
        case 0:
            chainFrame = frame % 4;
            drawSprite(spriteSheetA.triangles[1].vertices, position, markSprite, 18, 0, 2, null);
            drawSprite(spriteSheetA.triangles[0].vertices, position, pinSprite, chainFrame, 0, 1, bonusRect);
            break;
        case 1:
            chainFrame = frame % 4;
            drawSprite(spriteSheetA.triangles[21].vertices, position, markSprite, 18, 0, 2, null);
            drawSprite(spriteSheetA.triangles[20].vertices, position, pinSprite, chainFrame, 0, 1, bonusRect);
            break;
        case 2:
            chainFrame = frame % 4;
            chainPins = pins % 3;
            drawSprite(spriteSheetA.triangles[1].vertices, position, markSprite, 18, 0, 2, null);
            drawSprite(spriteSheetA.triangles[0].vertices, position, pinSprite, chainFrame, 0, 1, bonusRect);
            drawSprite(spriteSheetA.triangles[18].vertices, position, markSprite, 8 + chainPins, 0, 1, null);
            break;
        case 3:
            chainFrame = frame % 4;
            chainPins = pins % 4;
            drawSprite(spriteSheetA.triangles[1].vertices, position, markSprite, 18, 0, 2, null);
            drawSprite(spriteSheetA.triangles[0].vertices, position, pinSprite, chainFrame, 0, 1, bonusRect);
            drawSprite(spriteSheetA.triangles[19].vertices, position, markSprite, 4 + chainPins, 0, 1, null);
            break;
        case 4:
            chainPins = (pins % 4);
            drawSprite(spriteSheetA.triangles[2].vertices, position, markSprite, chainPins, 0, 1, bonusRect);
            break;
        case 5:
            Bounds left;

            left = new Bounds();
            chainFrame = frame % 4;
            drawSprite(spriteSheetA.triangles[1].vertices, position, markSprite, 18, 0, 2, null);
            drawSprite(spriteSheetA.triangles[16].vertices, position, markSprite, 11, 0, 1, bonusRect);
            drawSprite(spriteSheetA.triangles[17].vertices, position, markSprite, 12 + chainFrame, 0, 1, left);

            // Type 5 has a second part to the right, so the recorded width grows by that part's
            // width.
            bonusRect.width += left.width;
            left = null;
            break;
        case 6:
            Bounds right;

            right = new Bounds();
            chainFrame = frame % 4;
            chainPins = pins % 2;
            drawSprite(spriteSheetA.triangles[1].vertices, position, markSprite, 18, 0, 2, null);
            drawSprite(spriteSheetA.triangles[14].vertices, position, markSprite, 17, 0, 2, null);
            drawSprite(spriteSheetA.triangles[15].vertices, position, markSprite, 17, 1, 2, null);
            drawSprite(spriteSheetA.triangles[0].vertices, position, pinSprite, chainFrame, 0, 1, bonusRect);
            drawSprite(spriteSheetA.triangles[10].vertices, position, markSprite, 16, 0, 1, right);
            drawSprite(spriteSheetA.triangles[13].vertices, position, markSprite, 22 + chainPins, 0, 1, null);
            drawSprite(spriteSheetA.triangles[11].vertices, position, markSprite, 16, 1, 1, null);
            drawSprite(spriteSheetA.triangles[12].vertices, position, markSprite, 22 + chainPins, 1, 1, null);
            // Widen the bonus area by the mirrored side parts
            bonusRect.x -= right.width;
            bonusRect.width += right.width << 1;
            right = null;
            break;
        case 7:
            int scrollOffset;

            // Alternates between 0 and 1 with the parity of the rounded pin count.
            scrollOffset = (pins % 2);
            drawSprite(spriteSheetA.triangles[5].vertices, position, markSprite, 20, 0, 2, null);
            // Frame 0, frame 1 and every later frame each use a different pair of triangles and
            // pictures.
            if (frame == 0) {
                drawSprite(spriteSheetA.triangles[3].vertices, position, markSprite, 19, 0, 1, null);
                drawSprite(spriteSheetA.triangles[4].vertices, position, markSprite, 22 + scrollOffset, 0, 1, null);
            } else if (frame == 1) {
                drawSprite(spriteSheetA.triangles[6].vertices, position, markSprite, 21, 0, 1, null);
                drawSprite(spriteSheetA.triangles[7].vertices, position, markSprite, 22 + scrollOffset, 0, 1, null);
            } else {
                drawSprite(spriteSheetA.triangles[6].vertices, position, markSprite, 21, 0, 1, null);
                drawSprite(spriteSheetA.triangles[7 + scrollOffset].vertices, position, markSprite, 24 + scrollOffset, 0, 1, null);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Draws the throw markers for state.mode from the spareB positions, then the counters for both
     * spares slots. weightCts is weights[0] rounded to the nearest whole number.
     */
    public void drawThrowMarks() {
        int weightCts = (int)(state.weights[0] + 0.5f);
        switch (state.mode) {
        case 3:
        case 4:
            float radius = state.speed * 0.5f;
            for (int i = 5; i >= 0; i--) {
                tmpVerts[i].x = ((i & 1) > 0 ? radius : -radius) + state.spareB[0].x;
                tmpVerts[i].y = 0.0f;
                // Operator precedence makes this ((6 + i) >> 1) * 150, giving z 450, 600 and 750
                // for the three pairs, the gap that drawPins leaves in modes 3 and 4.
                tmpVerts[i].z = (6 + i >> 1) * 150.0f;
            }
            scene.projectToScreenOffset(tmpVerts, 0, tmpScreen, 0, 6);
            // Draws two quads at half the lane width, shifted sideways by spareB[0].x, with
            // colours 3 and 4.
            drawPinSprites(tmpScreen, 0, pinColors, 3, 2);
            break;
        case 5:
            for (int i = 2; i >= 0; i--) {
                // Mode 5 draws each of the three markers only while its flagsA entry is set.
                if (state.flagsA[i]) {
                    drawSprite(spriteSheetB.triangles[3].vertices, state.spareB[i], markSprite, 26, 0, 1, null);
                }
            }
            break;
        case 6:
            for (int i = 2; i >= 0; i--) {
                drawSprite(spriteSheetB.triangles[0].vertices, state.spareB[i], markSprite, 27, 0, 1, null);
            }
            break;
        case 7:
            for (int i = 2; i >= 0; i--) {
                // Truncated weight selects both the triangle (1 + w) and the picture (28 + w);
                // e.g. weight 2.7 uses triangle 3 and picture 30.
                short shortWeight = (short) state.weights[i];
                drawSprite(spriteSheetB.triangles[1 + shortWeight].vertices, state.spareB[i], markSprite, 28 + shortWeight, 0, 1, null);
            }
            break;
        case 8:
        case 9:
            // The chain is anchored at x = state.speed, the lane's right edge, at the depth of
            // spareB[0].
            Vec3 chain = new Vec3(state.speed, 0.0f, state.spareB[0].z);
            float startX = state.speed - 10.0f;
            int steps;
            drawSprite(spriteSheetB.triangles[27].vertices, chain, markSprite, 30, 0, 1, null);
            // Mode 9 counts down and draws mirrored
            if (state.mode == 8) {
                weightCts %= 9;
                steps = 0;
            } else {
                // Mode 9 counts down: weight 0 gives 8 and weight 8 gives 0, and flip 1 mirrors
                // the pieces.
                weightCts = 8 - weightCts % 9;
                steps = 1;
            }
            // Each unit moves the chain start 10 further left of speed - 10; e.g. speed 45 and
            // count 4 give x = -5.
            chain.x = startX - weightCts * 10.0f;
            // A count of 1 draws one piece, 2 adds a triangle-28 piece 20 to the right, and 3 or
            // more add a triangle-29 piece there instead. A count of 0 draws a single triangle-28
            // piece at the start.
            if (weightCts > 0) {
                drawSprite(spriteSheetB.triangles[29].vertices, chain, markSprite, 31, steps, 1, null);
                chain.x += 20.0f;
                if (weightCts > 2) {
                    drawSprite(spriteSheetB.triangles[29].vertices, chain, markSprite, 31, steps, 1, null);
                } else if (weightCts == 2) {
                    drawSprite(spriteSheetB.triangles[28].vertices, chain, markSprite, 31, steps, 1, null);
                }
            } else {
                drawSprite(spriteSheetB.triangles[28].vertices, chain, markSprite, 31, steps, 1, null);
            }
            break;
        default:
            break;
        }
        for (int i = 1; i >= 0; i--) {
            // A slotsB value n above 0 shows counterSprite frame n - 1 at the matching spares
            // position.
            if (state.slotsB[i] > 0) {
                drawSprite(spriteSheetB.triangles[4].vertices, state.spares[i], counterSprite, state.slotsB[i] - 1, 0, 1, null);
            }
        }
    }

    /**
     * Draws the two-part marks (left part, then the mirrored right part) for the flagged spareC
     * items, the hover point, the ball and the focus point. Each takes its picture from a rounded
     * state value.
     */
    public void drawMarks() {
        int setFrame;
        int meshIndex;

        for (int l = 2; l >= 0; l--) {
            if (state.flagsB[l]) {
                setFrame = (int)(state.weightsB[l] + 0.5f);
                // Triangles 5 + f and 8 + f hold the two halves; the picture 4 + f / 2 is 4 for f
                // 0 and 1 and 5 for f 2.
                drawSprite(spriteSheetB.triangles[5 + setFrame].vertices, state.spareC[l], numberSprite, 4 + (setFrame >> 1), 0, 1, null);
                drawSprite(spriteSheetB.triangles[8 + setFrame].vertices, state.spareC[l], numberSprite, 4 + (setFrame >> 1), 1, 1, null);
            }
        }

        if (state.visible) {
            setFrame = (int)(state.rate + 0.5f);
            drawSprite(spriteSheetB.triangles[30 + setFrame].vertices, state.hover, markSprite, 32 + setFrame, 0, 1, null);
            drawSprite(spriteSheetB.triangles[33 + setFrame].vertices, state.hover, markSprite, 32 + setFrame, 1, 1, null);
        }

        if (state.enabled) {
            setFrame = (int)(state.alpha + 0.5f);
            meshIndex = setFrame + 5;
            // Ball type 1 shifts the triangle range by 31; e.g. alpha 1 uses triangles 37 and 40
            // instead of 6 and 9.
            if (state.ballType == 1) {
                meshIndex += 31;
            }
            drawSprite(spriteSheetB.triangles[meshIndex].vertices, state.ballPosition, numberSprite, 4 + (setFrame >> 1), 0, 1, null);
            drawSprite(spriteSheetB.triangles[meshIndex + 3].vertices, state.ballPosition, numberSprite, 4 + (setFrame >> 1), 1, 1, null);
        }

        if (state.locked) {
            setFrame = (int)(state.fade + 0.5f);
            // Selection 0 uses triangles from 11 and any other selection from 19; the mirrored
            // half is always 4 triangles further on.
            meshIndex = (state.selected == 0 ? 11 : 19) + setFrame;
            drawSprite(spriteSheetB.triangles[meshIndex].vertices, state.focus, numberSprite, setFrame, 0, 1, null);
            drawSprite(spriteSheetB.triangles[meshIndex + 4].vertices, state.focus, numberSprite, setFrame, 1, 1, null);
        }
    }

    /**
     * Offsets a sprite triangle by position, projects it, and draws the picture in the rectangle
     * the three screen points define. Vertex 2 gives the top-left corner, x1 - x0 the width and y0
     * - y2 the height. When probe is not null it receives the same rectangle, unless the triangle
     * was skipped.
     */
    public void drawSprite(Vec3[] triVtx, Vec3 position, AnimatedSprite sprite, int pictureIdx, int flip, int align, Bounds probe) {
        for (int v = 2; v >= 0; v--) {
            // Copies into scratch vertices so the sprite's template triangle is never changed.
            tmpVerts[v].copyFrom(triVtx[v]);
            tmpVerts[v].add(position);
        }
        scene.projectToScreenOffset(tmpVerts, 0, tmpScreen, 0, 3);
        // Skip when the triangle is entirely behind the camera
        if (tmpScreen[0].z <= 0 && tmpScreen[1].z <= 0 && tmpScreen[2].z <= 0) {
            return;
        }
        // Entry 1 is overwritten with width and height, so callers must not read tmpScreen[1] as a
        // point afterwards.
        tmpScreen[1].x = tmpScreen[1].x - tmpScreen[0].x;
        tmpScreen[1].y = tmpScreen[0].y - tmpScreen[2].y;
        if (probe != null) {
            probe.x = tmpScreen[2].x;
            probe.y = tmpScreen[2].y;
            probe.width = tmpScreen[1].x;
            probe.height = tmpScreen[1].y;
        }
        sprite.drawRegion(game.canvas, pictureIdx, tmpScreen[2].x, tmpScreen[2].y, tmpScreen[1].x, tmpScreen[1].y, flip, align);
    }

    /**
     * Bottom-aligns the background on the screen and places it at the given x.
     */
    public void drawBackgroundAt(int stripX) {
        game.canvas.drawImage(backgroundImage, stripX, DialogRenderer.screenHeight - backgroundImage.getHeight(), 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 0, 0);
    }

    /**
     * Restarts the map scroll and path animation from zero; scrollTarget keeps its value.
     */
    public void resetScroll() {
        scrollPos = 0.0f;
        pinAnim = 0.0f;
    }

    /**
     * Adds to the target and clamps it to 0 through 2 * screenWidth; e.g. on a 240-wide screen,
     * 470 + 30 is clamped to 480.
     */
    public void addScroll(int deltaScrollX) {
        scrollTarget += deltaScrollX;
        if (scrollTarget < 0) {
            scrollTarget = 0;
        } else if (scrollTarget > DialogRenderer.screenWidth << 1) {
            scrollTarget = DialogRenderer.screenWidth << 1;
        }
    }

    public void setScrollToFrame(int frameIdx) {
        // These are the SPRITE_0_PROGRESS values in hex, so the target puts stop frameIdx in the
        // middle of the screen. frameIdx must be from 0 to 9.
        final int[] roll_targets = { 0x12, 0x3F, 0x84, 0xCD, 0x12B, 0x174, 0x1AF, 0x1DC, 0x1E0, 0x18A };
        // For example, stop 4 on a 240-wide screen gives 299 - 120 = 179.
        scrollTarget = roll_targets[frameIdx] - (DialogRenderer.screenWidth >> 1);
        // Clamp the new target
        addScroll(0);
    }

    /**
     * Moves scrollPos toward scrollTarget by half a screen width per tick unit without
     * overshooting. Only once they are equal does it advance pinAnim, by 20 per tick unit up to 5.
     */
    public void updateScroll(float tick) {
        // Reduce distance
        if (scrollPos < scrollTarget) {
            // The step is truncated to whole pixels; e.g. width 240 and tick 0.05 give 6.
            scrollPos += (int)((DialogRenderer.screenWidth >> 1) * tick);
            if (scrollPos > scrollTarget) {
                scrollPos = scrollTarget;
            }
        } else if (scrollPos > scrollTarget) {
            scrollPos -= (int)((DialogRenderer.screenWidth >> 1) * tick);
            if (scrollPos < scrollTarget) {
                scrollPos = scrollTarget;
            }
        } else {
            if (pinAnim < 5) {
                pinAnim += 20.0f * tick;
            }
            if (pinAnim > 5) {
                pinAnim = 5;
            }
        }
    }

    /**
     * Draws the map scrolled by scrollPos: three background copies side by side, ten stop sprites
     * with labels, the completed path segments, the current segment up to pinAnim, and ten markers
     * that cycle through four frames. emp enables the blinking of the current stop's label.
     */
    public void drawScoreboard(float tick, boolean emp) {
        animClock += 10.0f * tick;
        final int x = (int)scrollPos;
        final int y = DialogRenderer.screenHeight - 220;
        final int nudgeY = 1;
        // Half-size difference between frames 19 and 20, used to centre the final dot of a
        // finished segment on the spot where the larger frame-19 head was drawn.
        final int dw = (scoreFont.frames[19].width >> 1)-(scoreFont.frames[20].width >> 1);
        final int dh = (scoreFont.frames[19].height >> 1)-(scoreFont.frames[20].height >> 1);
        for (int j = 2; j >= 0; j--) {
            // Copies at x = 0, width and 2 * width, minus the scroll, so the background covers the
            // full scroll range.
            drawBackgroundAt(j * backgroundImage.getWidth() - x);
        }
        for (int i = 9; i >= 0; i--) {
            // Adding i staggers the four-step phase from one stop to the next.
            final int holdFrame = (int)(animClock + i + 0.5f) % 4;
            scoreFont.draw(game.canvas, i, SPRITE_0_PROGRESS[i]-x, SPRITE_1_PROGRESS[i]+y, 0, 1);
            // The current stop's label blinks once the path has been drawn
            if (!emp || pinAnim < 5 || i >= 9 || i != state.lane || holdFrame < 2) {
                game.textMeasurer.drawText(game.strings[85 + i], SPRITE_BASE_X[i]-x, SPRITE_BASE_Y[i]+y, 0, 1, game.textMeasurer.layout, game.canvas);
            }
        }
        for (int k = 1; k < state.lane; k++) {
            for (int i = 3; i >= 0; i--) {
                scoreFont.draw(game.canvas, 20, SPRITE_POSITIONS[k][i][0]-x, SPRITE_POSITIONS[k][i][1]+y, 0, 1);
            }
            scoreFont.draw(game.canvas, 20, SPRITE_POSITIONS[k][4][0]+dw-x, SPRITE_POSITIONS[k][4][1]+dh+y, 0, 1);
        }
        if (state.lane < 9) {
            int i = 0;
            // Draws dots up to pinAnim - 1, then the frame-19 head at the next point. For example,
            // pinAnim 2.5 draws dots 0 and 1 with the head at 2, and pinAnim 5 draws dots 0 to 3
            // with the head at 4.
            while (i < pinAnim-1) {
                scoreFont.draw(game.canvas, 20, SPRITE_POSITIONS[state.lane][i][0]-x, SPRITE_POSITIONS[state.lane][i][1]+y, 0, 1);
                i++;
            }
            scoreFont.draw(game.canvas, 19, SPRITE_POSITIONS[state.lane][i][0]-x, SPRITE_POSITIONS[state.lane][i][1]+y, 0, 1);
        }
        for (int i = 9; i >= 0; i--) {
            final int holdFrame = (int)(animClock + i + 0.5f) % 4;
            // Stops not yet reached (from state.lane up to 8) cycle frames 15 to 18; the others,
            // and stop 9, cycle frames 11 to 14.
            if (i >= state.lane && i < 9) {
                scoreFont.draw(game.canvas, 15+holdFrame, SPRITE_2_PROGRESS[i]-x, SPRITE_3_PROGRESS[i]+y, 0, 1);
            } else {
                scoreFont.draw(game.canvas, 11+holdFrame, SPRITE_2_PROGRESS[i]-x, SPRITE_3_PROGRESS[i]+y, 0, 1);
            }
            scoreFont.draw(game.canvas, 10, SPRITE_2_PROGRESS[i]+scoreFont.frames[11].width-x, SPRITE_3_PROGRESS[i]+y-nudgeY, 0, 1);
        }
    }

    /**
     * Restarts the splash animation from its first stage.
     */
    public void resetSplash() {
        splashTime = 0.0f;
    }

    /**
     * Rises by 20 per tick unit only while below 4, so the clock stops on the first value of 4 or
     * more.
     */
    public void advanceSplash(float tick) {
        if (splashTime < 4.0f) {
            splashTime += 20.0f * tick;
        }
    }

    /**
     * Picks one of five fixed layouts from the whole part of splashTime, using drawScaledImage for
     * stages 0 to 3 and a plain drawImage once it reaches 4. The background is drawn first.
     */
    public void drawSplash() {
        drawBackgroundAt(0);
        if (splashTime < 1.0f) {
            game.canvas.drawScaledImage(splashImage, 0x8D, 0x13, 0x1D, 0x13, 0, 0, splashImage.getWidth(), splashImage.getHeight(), 0, 1);
        } else if (splashTime < 2.0f) {
            game.canvas.drawScaledImage(splashImage, 0x68, 0x13, 0x39, 0x25, 0, 0, splashImage.getWidth(), splashImage.getHeight(), 0, 1);
        } else if (splashTime < 3.0f) {
            game.canvas.drawScaledImage(splashImage, 0x44, 0x14, 0x56, 0x38, 0, 0, splashImage.getWidth(), splashImage.getHeight(), 0, 1);
        } else if (splashTime < 4.0f) {
            game.canvas.drawScaledImage(splashImage, 0x1F, 0x14, 0x72, 0x47, 0, 0, splashImage.getWidth(), splashImage.getHeight(), 0, 1);
        } else {
            game.canvas.drawImage(splashImage, 0x1F, 0x14, 0, 0, splashImage.getWidth(), splashImage.getHeight(), 0, 1);
        }
    }

    /**
     * Highlights icon option (1 left, 2 right) and starts its countdown.
     */
    public void startBonus(int option) {
        bonusKind = option;
        bonusTimer = ROLL_TIMER_DELAY;
    }

    /**
     * Draws a left and a mirrored right icon around the screen centre, each 15 pixels beyond half
     * of bonusRect's width and vertically centred on bonusRect. The highlighted one uses frame 16
     * until the countdown runs out.
     */
    public void drawBonusText(float tick) {
        // For example, a bonusRect 60 wide gives an inset of 45, so the left icon ends 45 pixels
        // left of centre.
        final int xInset = (bonusRect.width >> 1) + 15;
        final int yPos = bonusRect.y + (bonusRect.height >> 1) - (hudSprite.frames[16].height >> 1);
        // The highlight falls back after a short countdown
        if (bonusKind != 0) {
            bonusTimer -= tick;
            // Once the countdown reaches zero the highlight clears and the next call draws both
            // icons in their plain frame.
            if (bonusTimer <= 0.0f) {
                bonusKind = 0;
            }
        }
        // Left icon
        if (bonusKind == 1) {
            hudSprite.draw(game.canvas, 16, (DialogRenderer.screenWidth >> 1) - xInset - hudSprite.frames[16].width, yPos, 0, 1);
        } else {
            hudSprite.draw(game.canvas, 15, (DialogRenderer.screenWidth >> 1) - xInset - hudSprite.frames[15].width, yPos, 0, 1);
        }
        // Right icon, mirrored
        if (bonusKind == 2) {
            hudSprite.draw(game.canvas, 16, (DialogRenderer.screenWidth >> 1) + xInset, yPos, 1, 1);
        } else {
            hudSprite.draw(game.canvas, 15, (DialogRenderer.screenWidth >> 1) + xInset, yPos, 1, 1);
        }
    }

    /**
     * Draws frame 17 centred above bonusRect, then stacks up to eight segments (frames 25 down to
     * 18), one for each 33.33 units of state.ballVelocity.z above 200.
     */
    public void drawTotals() {
        final float step = 33.333332f;
        final int x = DialogRenderer.screenWidth >> 1;
        int y = bonusRect.y - hudSprite.frames[17].height - 10;
        hudSprite.draw(game.canvas, 17, x - (hudSprite.frames[17].width >> 1), y, 0, 1);
        y += 24;
        float threshold = 200.0f;
        // One more segment for every step the ball has travelled
        for (int i = 0; i < 8; i++) {
            threshold += step;
            // The threshold rises before each test, so segment i needs z of at least 200 + 33.33
            // (i + 1); e.g. z 280 passes 233.3 and 266.7 and then stops at 300, drawing two
            // segments.
            if (!(state.ballVelocity.z >= threshold)) {
                break;
            }
            hudSprite.draw(game.canvas, 25-i, x - (hudSprite.frames[25-i].width >> 1), y, 0, 1);
            y -= hudSprite.frames[24-i].height;
        }
    }

    /**
     * true restarts the banner animation from 0; false jumps straight to the finished banner at 5.
     */
    public void setFadeIn(boolean empty) {
        if (empty) {
            bannerTime = 0.0f;
        } else {
            bannerTime = 5.0f;
        }
    }

    /**
     * Rises by 15 per tick unit until it reaches 5.
     */
    public void advanceFade(float tick) {
        if (bannerTime < 5.0f) {
            bannerTime += 15.0f * tick;
        }
    }

    /**
     * Shows the banner in stages of bannerTime. Below 1 only frame 41 is drawn, from 1 the two
     * mirrored frame-0 side pieces, from 4 a row of four frame-1 tiles as well, and from 5 the
     * full bar.
     */
    public void drawBanner() {
        if (bannerTime >= 5.0f) {
            int posX = 32;
            int posY = 53;
            // Fills the band between the top and bottom tile rows (from frame 5's height down to y
            // 53), four frame-5 tiles wide.
            game.canvas.fillRect(posX, hudSprite.frames[5].height, hudSprite.frames[5].width * 4, posY - hudSprite.frames[5].height, 0, true);
            for (int i = 0; i < 4; i++) {
                hudSprite.draw(game.canvas, 5, posX, 0, 0, 0);
                hudSprite.draw(game.canvas, 4, posX, posY, 0, 0);
                posX += hudSprite.frames[5].width;
            }
            // The end caps overlap the last tile by 4 pixels, at x = 32 + 4 * tile width - 4.
            final int px = posX - 4;
            hudSprite.draw(game.canvas, 3, px, 0, 0, 1);
            hudSprite.draw(game.canvas, 2, px, hudSprite.frames[3].height, 0, 1);
            hudSprite.draw(game.canvas, 0, -11, -12, 0, 1);
            hudSprite.draw(game.canvas, 0, -11+hudSprite.frames[0].width, -12, 1, 1);
        } else if (bannerTime >= 4.0f) {
            int posX = 66;
            int posY = 26;
            for (int i = 0; i < 4; i++) {
                hudSprite.draw(game.canvas, 1, posX, posY, 0, 0);
                posX += hudSprite.frames[1].width;
            }
            hudSprite.draw(game.canvas, 0, -11, -12, 0, 1);
            hudSprite.draw(game.canvas, 0, -11+hudSprite.frames[0].width, -12, 1, 1);
        } else {
            if (bannerTime >= 1.0f) {
                hudSprite.draw(game.canvas, 0, -11, -12, 0, 1);
                hudSprite.draw(game.canvas, 0, -11+hudSprite.frames[0].width, -12, 1, 1);
            } else {
                hudSprite.draw(game.canvas, 41, 21, 20, 0, 1);
            }
        }
    }

    /**
     * Restarts the counter animation from 0.
     */
    public void resetCounter() {
        counterTime = 0.0f;
    }

    /**
     * Rises by 10 per tick unit and stops at exactly 2, where drawCounter shows the digits. It
     * continues only from 3 upward.
     */
    public void advanceCounter(float tick) {
        if (counterTime < 2.0f) {
            counterTime += 10.0f * tick;
            if (counterTime > 2.0f) {
                counterTime = 2.0f;
            }
        } else if (counterTime >= 3.0f) {
            counterTime += 10.0f * tick;
        }
    }

    /**
     * Stages by counterTime: below 1 or from just above 4 up to 5, seven frame-6 pieces; from 1 up
     * to 2, or from just above 3 through 4, six frame-7 pieces; from 2 through 3, the number for
     * ticks. Nothing is drawn above 5.
     */
    public void drawCounter(int ticks, boolean loud) {
        if (counterTime <= 5.0f) {
            if (counterTime < 1.0f || counterTime > 4.0f) {
                final short[] pinsX = { 34, 20, 31, 14, 26, 36, 19 };
                final short[] pinsY = { 13, 18, 21, 26, 29, 36, 41 };
                for (int i = pinsX.length - 1; i >= 0; i--) {
                    hudSprite.draw(game.canvas, 6, pinsX[i], pinsY[i], 0, 1);
                }
                return;
            }
            if (counterTime < 2.0f || counterTime > 3.0f) {
                final short[] pinsX = { 36, 14, 33, 23, 15, 38 };
                final short[] pinsY = { 12, 19, 25, 31, 39, 39 };
                for (int i = pinsX.length - 1; i >= 0; i--) {
                    hudSprite.draw(game.canvas, 7, pinsX[i], pinsY[i], 0, 1);
                }
                return;
            }
            // Eleven A positions cover ticks 0 to 10, while the B table has only ten, which is why
            // ticks 10 never draws the second digit part.
            final int[] transAX = { 12, 0, 15, 9, 12, 9, 11, 10, 10, 5, 10 };
            final int[] transAY = { 5, -2, 6, 9, 1, 1, 3, 5, 0, 0, 4 };
            final int[] transBX = { 20, 22, 16, 16, 19, 12, 18, 19, 22, 19 };
            final int[] transBY = { 19, 20, 33, 21, 24, 19, 17, 30, 17, 20 };
            // Each number has two frames, 2n and 2n + 1; e.g. ticks 3 draws frame 6 at (9, 9) and,
            // when loud, frame 7 at (16, 21).
            final int spriteIndex = ticks << 1;
            switch (ticks) {
            case 10:
                digitSprite.draw(game.canvas, spriteIndex, transAX[ticks], transAY[ticks], 0, 1);
                break;
            default:
                digitSprite.draw(game.canvas, spriteIndex, transAX[ticks], transAY[ticks], 0, 1);
                if (loud) {
                    digitSprite.draw(game.canvas, spriteIndex+1, transBX[ticks], transBY[ticks], 0, 1);
                }
                break;
            }
        }
    }

    /**
     * Places ten indicators in a triangle of rows of 1, 2, 3 and 4, in the order of pinPositions.
     * Frame 14 is shown for a pin that is armed and not firing, frame 30 otherwise.
     */
    public void drawPinIndicators() {
        short[] mX = { 25, 21, 29, 17, 25, 33, 13, 21, 29, 37 };
        short[] mY = { 40, 32, 32, 24, 24, 24, 16, 16, 16, 16 };
        for (int i = 9; i >= 0; i--) {
            if (state.pool[i].armed && !state.pool[i].firing) {
                hudSprite.draw(game.canvas, 14, mX[i], mY[i], 0, 1);
            } else {
                hudSprite.draw(game.canvas, 0x1E, mX[i], mY[i], 0, 1);
            }
        }
    }

    /**
     * Draws the cell backgrounds, the total text and, for each of the ten frames, the throw marks
     * and running total. A value of -2 means the cell is still empty. Frames 0 to 4 go on the
     * first row and 5 to 9 on a row 24 lower, each cell 18 pixels further right.
     */
    public void drawScoreCard() {
        Bounds frameNumRect = new Bounds();
        Bounds frameScoreRect = new Bounds();
        Bounds frameTotalRect = new Bounds();
        frameNumRect.setBounds(0x0C, 0x0B, 0x23, 0x23);
        LayoutConfig textBox = new LayoutConfig();
        textBox.offsetX = frameNumRect.x;
        textBox.offsetY = frameNumRect.y;
        textBox.width = frameNumRect.width;
        textBox.height = frameNumRect.height;
        int fsX = 0x4B;
        int ftX = 0x43;
        // Four columns of cell tiles 18 apart, each drawn at y 6 and y 30, for the two rows.
        for (int i = 0; i < 4; i++) {
            hudSprite.draw(game.canvas, 27, ftX, 6, 0, 1);
            hudSprite.draw(game.canvas, 27, ftX, 30, 0, 1);
            hudSprite.draw(game.canvas, 26, fsX, 6, 0, 1);
            hudSprite.draw(game.canvas, 26, fsX, 30, 0, 1);
            fsX += 18;
            ftX += 18;
        }
        hudSprite.draw(game.canvas, 29, 141, 7, 0, 1);
        hudSprite.draw(game.canvas, 28, 141, 30, 0, 1);

        String scoreTotalText;
        // With selectedItem 0 the total is shown against the current lane's target, e.g. "87/120";
        // otherwise only the total is shown.
        if (game.selectedItem == 0) {
            scoreTotalText = new String(String.valueOf(state.rules.totalScore) + "/" + state.laneTargets[state.lane]);
        } else {
            scoreTotalText = new String("" + state.rules.totalScore);
        }
        game.textMeasurer.drawText(scoreTotalText, 0, 0, 0, 12, textBox, game.canvas);
        scoreTotalText = null;

        frameScoreRect.setBounds(0x46, 0x08, 0x0E, 9);
        frameTotalRect.setBounds(0x47, 0x13, 0x0E, 9);

        int smallFrameXOffset = 18; // column step
        int smallFrameYOffset = 24; // row step
        int bonusXOffset = 17; // offset of the bonus ball in the last frame
        Bounds frameScoreRect_Small = new Bounds();
        Bounds frameTotalRect_Small = new Bounds();
        frameScoreRect_Small.setBounds(frameScoreRect.x, frameScoreRect.y, frameScoreRect.width, frameScoreRect.height);
        frameTotalRect_Small.setBounds(frameTotalRect.x, frameTotalRect.y, frameTotalRect.width, frameTotalRect.height);
        for (int i = 0; i < 10; i++) {
            if (i == 5) {
                // Frames 6 to 10 go on the second row
                frameScoreRect_Small.x = frameScoreRect.x;
                frameScoreRect_Small.y += smallFrameYOffset;
                frameTotalRect_Small.x = frameTotalRect.x;
                frameTotalRect_Small.y += smallFrameYOffset;
            }
            textBox.offsetX = frameScoreRect_Small.x;
            textBox.offsetY = frameScoreRect_Small.y;
            textBox.width = frameScoreRect_Small.width;
            textBox.height = frameScoreRect_Small.height;

            // Frame scores
            String scoreText = new String();
            // A first throw of 10 shows X; any other value shows its number.
            if (state.rules.frames[i].firstThrow != -2) {
                if (state.rules.frames[i].firstThrow < 10) {
                    scoreText = new String("" + state.rules.frames[i].firstThrow);
                } else {
                    scoreText = new String("X");
                }
                game.textMeasurer.drawText(scoreText, 0, 0, 0, 1, textBox, game.canvas);
            }
            if (state.rules.frames[i].secondThrow != -2) {
                // In frames 0 to 8, a second throw that brings the frame to 10 or more shows "/";
                // e.g. 7 then 3 shows "/".
                if (i != 9) {
                    if (state.rules.frames[i].firstThrow + state.rules.frames[i].secondThrow < 10) {
                        scoreText = new String("" + state.rules.frames[i].secondThrow);
                    } else {
                        scoreText = new String("/");
                    }
                } else {
                    if (i == 9) {
                        if (state.rules.frames[i].firstThrow < 10) {
                            if (state.rules.frames[i].firstThrow + state.rules.frames[i].secondThrow < 10) {
                                scoreText = new String("" + state.rules.frames[i].secondThrow);
                            } else {
                                scoreText = new String("/");
                            }
                        } else {
                            if (state.rules.frames[9].secondThrow == 10) {
                                scoreText = new String("X");
                            } else {
                                scoreText = new String("" + state.rules.frames[i].secondThrow);
                            }
                        }
                    }
                }
                game.textMeasurer.drawText(scoreText, 0, 0, 0, 2, textBox, game.canvas);
            }

            // Bonus ball of the last frame
            if (i == 9 && state.rules.bonusPins != -2) {
                // After a strike, a second ball of 1 to 9 plus a bonus ball that together make 10
                // is a spare; e.g. 10, 6, 4 shows "/" for the bonus ball.
                if (state.rules.frames[state.frame].firstThrow == 10 && (state.rules.frames[state.frame].secondThrow != 0) && state.rules.frames[state.frame].secondThrow < 10 && (state.rules.frames[state.frame].secondThrow + state.rules.bonusPins == 10)) {
                    scoreText = new String("/");
                } else {
                    if (state.rules.bonusPins < 10) {
                        scoreText = new String("" + state.rules.bonusPins);
                    } else {
                        if (state.rules.bonusPins == 10) {
                            scoreText = new String("X");
                        }
                    }
                }

                frameScoreRect_Small.x += bonusXOffset;
                textBox.offsetX = frameScoreRect_Small.x;
                game.textMeasurer.drawText(scoreText, 0, 0, 0, 1, textBox, game.canvas);

                frameScoreRect_Small.x -= bonusXOffset;
                textBox.offsetX = frameScoreRect_Small.x;
            }

            // Computed total
            if (state.rules.frames[i].runningTotal != -2) {
                textBox.offsetX = frameTotalRect_Small.x;
                textBox.offsetY = frameTotalRect_Small.y;
                textBox.width = frameTotalRect_Small.width;
                textBox.height = frameTotalRect_Small.height;
                final String bowlingScoreTotalText = new String("" + state.rules.frames[i].runningTotal);
                game.textMeasurer.drawText(bowlingScoreTotalText, 0, 0, 0, 4, textBox, game.canvas);
            }
            frameScoreRect_Small.x += smallFrameXOffset;
            frameTotalRect_Small.x += smallFrameXOffset;
        }
    }

    /**
     * Restarts the flash sequence from 0.
     */
    public void resetCelebration() {
        celebrationTime = 0.0f;
    }

    /**
     * Rises by 10 per tick unit and stops at exactly 7; it continues only from 8 upward.
     */
    public void advanceCelebration(float tick) {
        if (celebrationTime < 7.0f) {
            celebrationTime += 10.0f * tick;
            if (celebrationTime > 7.0f) {
                celebrationTime = 7.0f;
            }
        } else if (celebrationTime >= 8.0f) {
            celebrationTime += 10.0f * tick;
        }
    }

    /**
     * Draws nothing when the whole part of celebrationTime is 0, 1 or 7 or more.
     */
    public void drawOverlay() {
        int x = 33;
        int y = 63;
        // Alternate between the overlay image and a white flash
        switch ((int)celebrationTime) {
        case 2:
        case 4:
        case 6:
            game.canvas.drawImage(overlayImage, x, y, 0, 0, overlayImage.getWidth(), overlayImage.getHeight(), 0, 1);
            break;
        case 3:
        case 5:
            game.canvas.fillScreen(0xFFFFFF);
            break;
        default:
            break;
        }
    }

    /**
     * Also resets state.bonus, the row that drawCelebration highlights, to the first entry.
     */
    public void resetOverlay() {
        overlayTime = 0.0f;
        state.bonus = 0;
    }

    /**
     * Rises by 10 per tick unit and stops at exactly 4, where the full list is shown; it continues
     * only from 5 upward.
     */
    public void advanceOverlay(float tick) {
        if (overlayTime < 4.0f) {
            overlayTime += 10.0f * tick;
            if (overlayTime > 4.0f) {
                overlayTime = 4.0f;
            }
        } else if (overlayTime >= 5.0f) {
            overlayTime += 10.0f * tick;
        }
    }

    /**
     * Grows a panel by stages of overlayTime. Below 1 it has two frame-9 pieces and a cap, from 1
     * five pieces, and from 2 three rows of mirrored frame-10 tiles as well. From 3 it shows six
     * rows, from 4 it adds the list icons and the highlighted entry with its text, and from 5 it
     * shows the reduced layout drawn first.
     */
    public void drawCelebration() {
        if (overlayTime >= 5.0f) {
            int x = 9, y = 57;
            for (int i = 0; i < 3; i++) {
                hudSprite.draw(game.canvas, 9, x, y, 0, 0);
                y += hudSprite.frames[9].height;
            }
            hudSprite.draw(game.canvas, 8, x, y, 0, 1);
            int rowX = 3;
            int rowY = 66;
            for (int i = 0; i < 4; i++) {
                hudSprite.draw(game.canvas, 10, rowX, rowY, 0, 1);
                hudSprite.draw(game.canvas, 10, rowX + hudSprite.frames[10].width, rowY, 1, 1);
                rowY += hudSprite.frames[10].height;
            }
            return;
        }
        if (overlayTime >= 3.0f) {
            int x = 9, y = 57;
            for (int i = 0; i < 5; i++) {
                hudSprite.draw(game.canvas, 9, x, y, 0, 0);
                y += hudSprite.frames[9].height;
            }
            hudSprite.draw(game.canvas, 8, x, y-0, 0, 1);
            final int listX = 3;
            final int listY = 66;
            int rowX = listX;
            int rowY = listY;
            for (int i = 0; i < 6; i++) {
                hudSprite.draw(game.canvas, 10, rowX, rowY, 0, 1);
                hudSprite.draw(game.canvas, 10, rowX + hudSprite.frames[10].width, rowY, 1, 1);
                rowY += hudSprite.frames[10].height;
            }
            if (overlayTime >= 4.0f) {
                int sx = listX + hudSprite.frames[10].width;
                int sy = listY + (hudSprite.frames[10].height >> 1);
                // One icon per combo entry, centred on the join of each row's two mirrored tiles;
                // slotsA holds the icon number, which is offset by 31.
                for (int i = 0; i < state.combo; i++) {
                    int score = state.slotsA[i];
                    hudSprite.draw(game.canvas, 31 + score, sx - (hudSprite.frames[31 + score].width >> 1), sy - (hudSprite.frames[31 + score].height >> 1), 0, 1);
                    sy += hudSprite.frames[10].height;
                }
                int subject = state.slotsA[state.bonus];
                // When a row other than the first is highlighted but its slot holds 0, the
                // highlight and text are skipped.
                if (state.bonus != 0 && subject == 0) {
                    return;
                }
                sx = listX + hudSprite.frames[10].width;
                sy = listY + (hudSprite.frames[10].height >> 1) + hudSprite.frames[10].height * state.bonus;
                String str = game.strings[175 + subject];
                // Number of background tiles needed behind the text
                int gliphs = (int)((float) game.textMeasurer.measureWidth(str.toCharArray(), 0) / hudSprite.frames[12].width + 0.5f) + 1;
                int g;
                for (g = 0; g < gliphs; g++) {
                    hudSprite.draw(game.canvas, 12, sx + hudSprite.frames[12].width * g, sy - (hudSprite.frames[12].height >> 1), 0, 0);
                }
                hudSprite.draw(game.canvas, 13, sx + hudSprite.frames[12].width * g, sy - (hudSprite.frames[13].height >> 1), 0, 1);
                int cx = listX + hudSprite.frames[10].width;
                int cy = listY + (hudSprite.frames[10].height >> 1) + hudSprite.frames[10].height * state.bonus;
                hudSprite.draw(game.canvas, 11, cx - hudSprite.frames[11].width, cy - (hudSprite.frames[11].height >> 1), 0, 1);
                hudSprite.draw(game.canvas, 11, cx, cy - (hudSprite.frames[11].height >> 1), 1, 1);
                hudSprite.draw(game.canvas, 31 + subject, cx - (hudSprite.frames[31 + subject].width >> 1), cy - (hudSprite.frames[31 + subject].height >> 1), 0, 1);
                LayoutConfig layoutStyle = new LayoutConfig();
                layoutStyle.offsetX = cx + hudSprite.frames[10].width;
                layoutStyle.offsetY = cy - (hudSprite.frames[12].height >> 1);
                // The text box spans the tile run plus 4 pixels, so the text fits over the
                // background drawn above.
                layoutStyle.width = hudSprite.frames[12].width * gliphs + 4;
                layoutStyle.height = hudSprite.frames[12].height;
                game.titleRenderer.drawText(str, 0, 0, 0, 12, layoutStyle, game.canvas);
                str = null;
                return;
            }
            return;
        }
        int x = 9, y = 57;
        for (int i = 0; i < (overlayTime >= 1.0f ? 5 : 2); i++) {
            hudSprite.draw(game.canvas, 9, x, y, 0, 0);
            y += hudSprite.frames[9].height;
        }
        hudSprite.draw(game.canvas, 8, x, y, 0, 1);
        if (overlayTime >= 2.0f) {
            int rowX = 3;
            int rowY = 44;
            for (int i = 0; i < 3; i++) {
                hudSprite.draw(game.canvas, 10, rowX, rowY, 0, 1);
                hudSprite.draw(game.canvas, 10, rowX + hudSprite.frames[10].width, rowY, 1, 1);
                rowY += hudSprite.frames[10].height;
            }
        }
    }

    /**
     * Draws the left panel, then the menu entries centred vertically in titleArea at a pitch of
     * 1.5 line heights. Arrow glyphs are placed on each side of the selected entry, spaced by its
     * measured width.
     */
    public void drawFooter(float tick) {
        drawRect(game.leftArea);

        int lh = game.textMeasurer.getFontHeight(1);
        // Block height is pitch * count - lh / 2, and the shift applies to the whole difference
        // because of operator precedence. For example, lh 12, three items and an area 100 high
        // give a pitch of 18, a block of 48 and y = top + 26.
        int y = game.titleArea.y + (game.titleArea.height - ((lh + (lh >> 1)) * state.menuItemCount - (lh >> 1) ) >> 1);
        for (int i = 0; i < state.menuItemCount; i++) {
            // Entry 231 shows one of two texts depending on the sound volume
            if (state.menuItems[i] == 231) {
                if (SoundManager.volume == 0) {
                    game.textMeasurer.drawText(game.strings[231], 0, y, 1, 4, game.textMeasurer.layout, game.canvas);
                } else {
                    game.textMeasurer.drawText(game.strings[230], 0, y, 1, 4, game.textMeasurer.layout, game.canvas);
                }
            } else {
                game.textMeasurer.drawText(game.strings[state.menuItems[i]], 0, y, 1, 4, game.textMeasurer.layout, game.canvas);
            }
            y += lh + (lh >> 1);
        }
        // Same centring as above, then moved down by the selected entry's row.
        y = game.titleArea.y + (game.titleArea.height - ((lh + (lh >> 1)) * state.menuItemCount - (lh >> 1) ) >> 1);
        y += state.menuSelection * (lh + (lh >> 1));

        final int theX = DialogRenderer.screenWidth;
        String str = game.strings[state.menuItems[state.menuSelection]];
        int stringW = game.textMeasurer.measureWidth(str.toCharArray(), 1);
        // The sound entry is taken to be row 1 when selectedItem is 1 and row 2 otherwise. For
        // that row the arrows are spaced from the width of the text actually shown, not from the
        // stored entry.
        if (game.selectedItem == 1) {
            if (state.menuSelection == 1) {
                int soundW = game.textMeasurer.measureWidth(game.strings[231].toCharArray(), 1);
                if (SoundManager.volume > 0) {
                    soundW = game.textMeasurer.measureWidth(game.strings[230].toCharArray(), 1);
                }
                stringW = soundW;
            }
        } else {
            if (state.menuSelection == 2) {
                int soundW = game.textMeasurer.measureWidth(game.strings[231].toCharArray(), 1);
                if (SoundManager.volume > 0) {
                    soundW = game.textMeasurer.measureWidth(game.strings[230].toCharArray(), 1);
                }
                stringW = soundW;
            }
        }
        // Arrows on both sides of the selected entry
        final int PAD_STRING = 4;
        // The left glyph ends PAD_STRING plus one pixel before the centred text starts; the shift
        // is applied to (theX - stringW) because of operator precedence.
        final int drawX_left = (theX-stringW >> 1) - PAD_STRING - game.textMeasurer.measureWidth("\u00ad".toCharArray(), 1)-1;
        game.textMeasurer.drawText("\u00ad", drawX_left, y, 1, 1, game.textMeasurer.layout, game.canvas);
        // The right glyph starts PAD_STRING pixels after the centred text ends.
        final int drawX_right = (theX+stringW >> 1) + PAD_STRING;
        game.textMeasurer.drawText("\u00ac", drawX_right, y, 1, 1, game.textMeasurer.layout, game.canvas);
    }

    /**
     * Delegates to the parent's panel drawer, using this renderer's HUD sprite for the panel.
     */
    public void drawRect(Bounds rect) {
        game.drawPanel(hudSprite, rect);
    }
}
