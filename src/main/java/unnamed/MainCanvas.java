/*
 * Drives the application screen on each frame. updateFrame tracks whether the width is 176,
 * advances the scenes unless the continue prompt is up, then polls pressed and released keys.
 * paintScreen draws a rotate prompt, a loading screen, a continue prompt, or the active scene. The
 * first paint with loading set runs init, which builds the DialogRenderer, fills twelve scene
 * slots and loads the string table for the device locale. Application actions from the parent
 * class arrive through handleAction, which can raise the continue prompt that stops scene updates
 * and most input until one of two keys is pressed.
 */
package unnamed;

import Main.CMidlet;

import javax.microedition.lcdui.Graphics;

public class MainCanvas extends AppHandle{
			
	public static boolean running;
	/**
	 * Starts true in the constructor and stays true until the first paint has run init, so init
	 * runs inside paintScreen rather than in the constructor.
	 */
	public static boolean loading;
	public static boolean wrongOrientation;
	public boolean orientationChanged;
	public boolean paused;
	 	public  DialogRenderer world;
	public static int language = 1;
	public SlotManager scenes;
	/**
	 * When true, the continue prompt is painted, updateScene skips the scenes, and only key 21 or
	 * 8 is acted on.
	 */
	private boolean continuePending;
	/**
	 * Set only after init has finished, so actions that arrive during loading never raise the
	 * continue prompt.
	 */
	private boolean continueArmed;
	public static MainCanvas instance;
	public CMidlet midlet=null;
	public MainCanvas(CMidlet midlet)
	{
		super(midlet);
		this.midlet = midlet;
		// The latest MainCanvas built becomes the instance that getInstance returns and that
		// checkOrientation reads.
		instance = this;
		loading = true;
		paused = false;
	}
	
	public static MainCanvas getInstance() {
		return instance;
	}

	/** Sets wrongOrientation from the current screen width. */
	public static void checkOrientation() {
		// Dereferences instance, so a MainCanvas must already have been constructed.
		wrongOrientation = 176 != instance.getWidth();
	}

	
	/**
	 * The case numbers match the slots filled in init: 5 HintScreen, 6 GameMenu, 10
	 * NameInputScreen, and 9 GameScreen, which is asked to check pending work instead of resuming.
	 * Any other active slot is left as it is.
	 */
	public void startScene()
	{
		int sceneIndex = scenes.getActiveIndex();
		switch (sceneIndex) {
			case 5:
				HintScreen.instance.onResume();
				break;			
				
			case 6:
				GameMenu.instance.onResume();
	            break;
			case 10:
				NameInputScreen.instance.onResume();
	            break;
	            case 9:
	            	GameScreen.instance.checkPending();
	            	break;
		  }
	}
	
	/**
	 * After the cases run, every code, handled here or not, is passed on to the parent class.
	 */
	public void handleAction(int keyCode) {
		switch (keyCode) {
		case 2: {
			if (!continuePending) {
				resumeScene();
			}
			break;
		}
		case 1:
		case 4: {
			world.sound.stop();
			onIdle();
			// Example: code 4 arriving after init has run, with loading false and continueArmed
			// true, sets continuePending, and the next paint shows the continue prompt.
			if (!loading && continueArmed) {
				continuePending = true;
			} else {
				continuePending = false;
			}
			break;
		}
		case 5: {
			if (!continuePending) {
				startScene();
			}
			break;
		}
		case 3: {
			destroy();
			break;
		}
		}
		
		super.handleAction(keyCode);
	}
	/**
	 * Stops the game and releases the scene canvas.
	 */
	public void destroy() {
		
		running = false;
		
		// Saving happens before the canvas is released. world must exist here, so init has to have
		// run before destroy is called.
		world.saves.save(true);
		if (world.canvas != null) {
			world.canvas.destroy();
			// Clearing running above keeps paintScreen from drawing the released canvas.
			world.canvas = null;
			world.cursor = null;
		}
	}

	/**
	 * Draws the rotate prompt, the loading screen, the continue prompt or the current scene.
	 * 
	 * @param graphicsobject used for drawing.
	 */
	public void paintScreen(Graphics graphicsobject) {
		int width = getWidth();
		int height = getHeight();
		// Checking the width here as well as the flag shows the prompt even before updateFrame has
		// set the flag for a new width.
		if(wrongOrientation || 176 != getWidth())
		{
			wrongOrientation = true;
			graphicsobject.setColor(0x000000);
			graphicsobject.fillRect(0,0, width,height);
			graphicsobject.setColor(0xffffff);
			// Only language values 1 to 5 print text, and any other value leaves a plain black
			// screen.
			if(language == 1)
			{
				// The first line sits one font height above the vertical centre and the second
				// starts at the centre, both centred horizontally.
				graphicsobject.drawString("Please rotate the screen", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
				graphicsobject.drawString("to view this application.", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
			}
			else if(language == 2)
			{
				graphicsobject.drawString("Ruotare lo schermo", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
				graphicsobject.drawString("per vedere l'applicazione", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
			}	
			else if(language == 3)
			{
				graphicsobject.drawString("Por favor gire la pantalla", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
				graphicsobject.drawString("para ver esta aplicación", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
			}
			else if(language == 4)
			{
				graphicsobject.drawString("Bitte drehen sie den bildschirm", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
				graphicsobject.drawString("um diese anwendung zu betrachten", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
			}
			else if(language == 5)
			{
				graphicsobject.drawString("Veuillez orienter l'écran", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
				graphicsobject.drawString("pourconsulter cette application", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
			}
		}
		else
		{
			if(loading)
			{
				graphicsobject.setColor(0x000000);
				graphicsobject.fillRect(0,0, getWidth(),getHeight());
				graphicsobject.setColor(0xffffff);
				graphicsobject.drawString("Loading...", getWidth()>>1, getHeight()>>1, Graphics.TOP | Graphics.HCENTER);
				
				// init runs inside this paint call, so the loading text is drawn only once, before
				// the work is done.
				init();
				
				loading = false;
				running = true;
				// Arming here lets later actions from handleAction raise the continue prompt.
				continueArmed = true;
			}
			else if (continuePending){
				graphicsobject.setColor(0x000000);
				graphicsobject.fillRect(0,0, getWidth(),getHeight());
				graphicsobject.setColor(0xffffff);
				if(language == 1)
				{
					graphicsobject.drawString(" Press 5 ", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphicsobject.drawString("to continue", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
				}
				else if(language == 2)
				{
					graphicsobject.drawString("Premere 5", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphicsobject.drawString("per continuare", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
				}	
				else if(language == 3)
				{
					graphicsobject.drawString("Presione 5", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphicsobject.drawString("para continuar", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
				}
				else if(language == 4)
				{
					graphicsobject.drawString("5 drücken,", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphicsobject.drawString("um fortzufahren", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
				}
				else if(language == 5)
				{
					graphicsobject.drawString("Appuyez sur 5", width>>1, (height >>1) - graphicsobject.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphicsobject.drawString("pour continuer", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
				}
			}	
			else if(running)
			{
				// Reached only when running is true, which is set after init and cleared by
				// destroy.
				world.canvas.paint(graphicsobject); 
			}
		}
	}


	 
	public void init() {
		// The screen size is stored on DialogRenderer's static fields before the renderer itself
		// is built.
		DialogRenderer.screenWidth = this.getWidth();
		DialogRenderer.screenHeight = this.getHeight();
		world = new DialogRenderer(); 
		world.saves = SaveManager.getInstance();
		world.pageIndex = 0;
		world.selectedItem = 0;
		
       	scenes = new SlotManager();
		// Twelve slots are made, and slot 0 holds the splash screen.
		scenes.init(12, world);
		scenes.setSlot(0, new SplashScreen(),null);

	    // Both flags start clear, and paintScreen arms the prompt once init returns.
	    continueArmed = false;
		continuePending = false;
		
		// With no locale list, the table with id 2048 is loaded and language keeps its current
		// value, 1 unless changed before.
		if(CMidlet.locales == null){
			world.stringCount = world.textMeasurer.countStrings(2048); // Fetch the number of strings collection from the target table.
			world.strings = new String[world.stringCount]; // Allocate the collection of strings.
			world.textMeasurer.loadStrings(2048, world.strings); // Fetch the collection of strings from the target table.
		}else {
			// A single code of en, it, es, de or fr sets language to 1 to 5 and loads its own
			// table. The code multi, or more than one locale, adds LanguageSelectScreen in slot 2
			// and loads no table here. Any other single code does neither.
			if(CMidlet.locales.size() == 1){
				String lang = (String) CMidlet.locales.elementAt(0);
				if(lang.equals("en")){
					language = 1;
					world.stringCount = world.textMeasurer.countStrings(2048); // Fetch the number of strings collection from the target table.
					world.strings = new String[world.stringCount]; // Allocate the collection of strings.
					world.textMeasurer.loadStrings(2048, world.strings); // Fetch the collection of strings from the target table.
				}else if(lang.equals("it")){
					language = 2;
					world.stringCount = world.textMeasurer.countStrings(2051); // Fetch the number of strings collection from the target table.
					world.strings = new String[world.stringCount]; // Allocate the collection of strings.
					world.textMeasurer.loadStrings(2051, world.strings); // Fetch the collection of strings from the target table.
				}else if(lang.equals("es")){
					language = 3;
					world.stringCount = world.textMeasurer.countStrings(2052); // Fetch the number of strings collection from the target table.
					world.strings = new String[world.stringCount]; // Allocate the collection of strings.
					world.textMeasurer.loadStrings(2052, world.strings); // Fetch the collection of strings from the target table.
				}else if(lang.equals("de")){
					language = 4;
					world.stringCount = world.textMeasurer.countStrings(2050); // Fetch the number of strings collection from the target table.
					world.strings = new String[world.stringCount]; // Allocate the collection of strings.
					world.textMeasurer.loadStrings(2050, world.strings); // Fetch the collection of strings from the target table.
				}else if(lang.equals("fr")){
					language = 5;
					world.stringCount = world.textMeasurer.countStrings(2049); // Fetch the number of strings collection from the target table.
					world.strings = new String[world.stringCount]; // Allocate the collection of strings.
					world.textMeasurer.loadStrings(2049, world.strings); // Fetch the collection of strings from the target table.
				}else if(lang.equals("multi")){
					scenes.setSlot(2, new LanguageSelectScreen(),null);
				}
			}else{
				scenes.setSlot(2, new LanguageSelectScreen(),null);
			}
			
		}
		// These slot numbers are the ones that startScene and resumeScene test for.
		scenes.setSlot(3, new SoundPromptScreen(),null);
		scenes.setSlot(5, new HintScreen(),null);
        scenes.setSlot(9, new GameScreen(),null);
        scenes.setSlot(6, new GameMenu(),null);
        scenes.setSlot(10, new  NameInputScreen(),null);

		// Slot 0 is flagged only after every scene has been put in place.
		scenes.setPending(0, true);
	
	}

	public void updateScene() {
		// the scenes wait behind the continue prompt
		if(running && !continuePending){
		// Nothing is updated before init has run or after destroy, because running is false then.
		scenes.update();}
	}
	
	public void onKeyPressed(int keyCode) {
		// Presses are dropped while paused or while the width is not 176.
		if(!paused && !wrongOrientation)
			scenes.keyPressed(keyCode);
	}
	
	/**
	 * While paused, the first release resumes the scenes and clears paused instead of being passed
	 * on. Releases are not filtered by orientation.
	 */
	public void onKeyReleased(int keyCode) {
		if(!paused){
			scenes.keyReleased(keyCode);
		}
		else{
		
			scenes.resume();
			paused = false;
		}
	}

	/**
	 * Sound is always stopped, but only slot 9 is resumed.
	 */
	public void resumeScene() {
				world.sound.stop();
		if (scenes.getActiveIndex() == 9) {
			scenes.resume();
		}
	}

	public void onIdle() {
	}

	public void render(Graphics g) {
		paintScreen(g);
	}


	/**
	 * notifyOrientation(1) fires once on the change to a wrong width and notifyOrientation(2) once
	 * on the change back, because each is guarded by the previous value of wrongOrientation.
	 * Scenes update before input is flushed and polled.
	 */
	public void updateFrame() {
		if(176 != getWidth()){
			if(!wrongOrientation){
				orientationChanged = true;
				notifyOrientation(1);
			}
			wrongOrientation = true;
			orientationChanged = true;
		}else{
			if(wrongOrientation)
			notifyOrientation(2);
			wrongOrientation = false;
			orientationChanged = false;
			
		}
		updateScene();
		flushInput();
		pollPressedKeys();
		pollReleasedKeys();
			}
	
	/**
	 * Example: if keys 2 and 8 are both down, 8 is checked later, so 8 is the one delivered.
	 */
	public void pollPressedKeys() {
		// The last pressed key in this order wins.
		int keyCode = 0;
		
		if (isKeyPressed((byte) 20)) {
			keyCode = 20;
		}
		
		if (isKeyPressed((byte) 18)) {
			keyCode = 18;
		}
		
		if (isKeyPressed((byte) 16)) {
			keyCode = 16;
		}
		
		if (isKeyPressed((byte) 17)) {
			keyCode = 17;
		}

		if (isKeyPressed((byte) 19)) {
			keyCode = 19;
		}
		
		if (isKeyPressed((byte) 20)) {
			keyCode = 20;
		}

		if (isKeyPressed((byte) 22)) {
			keyCode = 22;
		}
		
		if (isKeyPressed((byte) 23)) {
			keyCode = 23;
		}

		if (isKeyPressed((byte) 24)) {
			keyCode = 24;
		}

		if (isKeyPressed((byte) 25)) {
			keyCode = 25;
		}

		if (isKeyPressed((byte) 24)) {
			keyCode = 24;
		}
		
		if (isKeyPressed((byte) 1)) {
			keyCode = 1;
		}
		
		if (isKeyPressed((byte) 6)) {
			keyCode = 6;
		}
		
		if (isKeyPressed((byte) 5)) {
			keyCode = 5;
		}
		
		if (isKeyPressed((byte) 2)) {
			keyCode = 2;
		}
		
		if (isKeyPressed((byte) 27)) {
			keyCode = 27;
		}
				
		if (isKeyPressed((byte) 29)) {
			keyCode = 29;
		}
		
		if (isKeyPressed((byte) 21)) {
			keyCode = 21;
		}

		if (isKeyPressed((byte) 8)) {
			keyCode = 8;
		}

		if (isKeyPressed((byte) 3)) {
			keyCode = 3;
		}
		
		// While the continue prompt is shown, only these two keys leave it.
		if (continuePending) {
			if ((21 == keyCode) || (8 == keyCode)) {
				// continuePending is cleared first so that handleAction(5) passes its check and
				// calls startScene.
				continuePending = false;
				resumeScene();
				handleAction(5);
			}
			return;
		}
		else if (keyCode != 0) {
			onKeyPressed(keyCode);
		}
	}

	
	/**
	 * Unlike pressed keys, a release is passed on even while the continue prompt is shown, and
	 * code 10 is only checked here.
	 */
	public void pollReleasedKeys() {
		// The last released key in this order wins.
		int keyCode = 0;
		
		if (isKeyReleased((byte) 20)) {
			keyCode = 20;
		}
		
		if (isKeyReleased((byte) 18)) {
			keyCode = 18;
		}

		if (isKeyReleased((byte) 17)) {
			keyCode = 17;
		}

		if (isKeyReleased((byte) 19)) {
			keyCode = 19;
		}
		
		if (isKeyReleased((byte) 20)) {
			keyCode = 20;
		}

		if (isKeyReleased((byte) 22)) {
			keyCode = 22;
		}

		if (isKeyReleased((byte) 24)) {
			keyCode = 24;
		}
		
		if (isKeyReleased((byte) 1)) {
			keyCode = 1;
		}
		
		if (isKeyReleased((byte) 6)) {
			keyCode = 6;
		}

		if (isKeyReleased((byte) 5)) {
			keyCode = 5;
		}
		
		if (isKeyReleased((byte) 2)) {
			keyCode = 2;
		}
		
		if (isKeyReleased((byte) 27)) {
			keyCode = 27;
		}
				
		if (isKeyReleased((byte) 29)) {
			keyCode = 29;
		}
		
		if (isKeyReleased((byte) 21)) {
			keyCode = 21;
		}

		if (isKeyReleased((byte) 8)) {
			keyCode = 8;
		}

		if (isKeyReleased((byte) 3)) {
			keyCode = 3;
		}
		if(isKeyReleased((byte) 10))
		{
			keyCode = 10;
		}

		
		
		// Handle any keys that have been released.
		if (keyCode != 0) {
			onKeyReleased(keyCode);
		}
	}

	
}
