/*
 * Runs the menu screens of a Reversi game: main menu, options, new game, help topics, help pages,
 * about, name entry and the high score table. update reads GameScreen.keysDown for the current
 * GameScreen.state, moves a selection, clears the keys it used and sets GameScreen.nextState;
 * paintFrame draws the same state, drawing fixed parts only while needsRepaint[0] is set. Settings
 * go both to RecordStoreCache slots and to a "SETTINGS" record store. The high score list is
 * sorted and rendered into strings[70] and cache slots 8 and 9. The constructor reads
 * GameScreen.keyMap and strings[3], so those must be filled before the first getInstance call.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MainMenu extends Widget {
	/**
	 * While true, the next name-entry frame draws the labels and the whole character grid; once it
	 * is false, frames repaint only the cells whose highlight changed.
	 */
	public static boolean firstDraw = true;
	/**
	 * Name typed on the entry screen; update keeps it at 8 characters or fewer.
	 */
	public static StringBuffer typedName = new StringBuffer(8);
	public static String alphabet;
	/**
	 * One single-character string per alphabet character, so each grid cell can be drawn and
	 * appended on its own.
	 */
	public static String[] alphabetChars;
	public static int lineSpacing = 15;
	public static final int[] panelSizes=new int[]{64,64,(rectWidth(Midlet.menuRect)>>1)-2,(rectHeight(Midlet.menuRect)>>1)-2,
		3, 0xffffff, 0x66ff99, 0x33cc66, 0x9933};

	private static MainMenu instance = null;
	/**
	 * Builds the instance on the first call, so the constructor's setup of the help text and text
	 * boxes runs once.
	 */
	public static final MainMenu getInstance()	{
		return instance == null ? instance = new MainMenu() : instance;
	}
	public static String nullText = null;
	
	public static byte keyRepeatA=0;
	public static byte keyRepeatB=0;
	public static byte keyRepeatC=0;
	public static byte keyRepeatD=0;
	public static byte keyRepeatE=0;
	/**
	 * Index into alphabetChars of the highlighted grid cell.
	 */
	public static int cursorIndex;
	/**
	 * Cell that was highlighted at the last paint, so only that cell and the new one need
	 * redrawing.
	 */
	public static int lastCursorIndex;
	public MainMenu() {
		String menuValue = RecordStoreCache.getInstance().getSlot(3);
		System.out.println("Point 6. Load Menu Value = "+menuValue);
		// loadedMode picks the row of menuEntries and menuTargetStates: 0 when slot 3 yields "",
		// otherwise 1.
		if ("".equals(menuValue)) {
			loadedMode = 0;
			System.out.println("Point 7.1 Load Start.");
		} else {
			loadedMode = 1;
			System.out.println("Point 7.1 Load 24");
		}
		
		menuSelection=0;
		// Replace each '%' in the key help text with the names of the keys bound to that action.
		StringBuffer keyHelp=new StringBuffer(strings[3]);
		// Names go in at windex in reverse, each after ", ", so a '%' whose action has bindings A,
		// B and C ends up as "A, B, C". kindex moves to the next action once per '%'.
		for(int windex = 0, kindex=0; windex<keyHelp.length(); ++windex) {
			if(keyHelp.charAt(windex) == '%') {
				keyHelp.deleteCharAt(windex);
				// keyMap holds three bindings per action, at action*3, +1 and +2.
				if(GameScreen.keyMap[cursorOrder[kindex]*3 + 2]!= 0) {
					keyHelp.insert(windex, GameScreen.getInstance().getKeyName(GameScreen.keyMap[cursorOrder[kindex]*3 + 2]));
						keyHelp.insert(windex, ' ');
						keyHelp.insert(windex, ',');
				}
				if(GameScreen.keyMap[cursorOrder[kindex]*3 + 1]!= 0) {
					keyHelp.insert(windex, GameScreen.getInstance().getKeyName(GameScreen.keyMap[cursorOrder[kindex]*3 + 1]));
						keyHelp.insert(windex, ' ');
						keyHelp.insert(windex, ',');
				}
				keyHelp.insert(windex, GameScreen.getInstance().getKeyName(GameScreen.getFirstKey(cursorOrder[kindex++])));
			}
			// Stops once all nine actions in cursorOrder are filled in; any later '%' stays as it
			// is.
			if (kindex == cursorOrder.length) break;
		}
		strings[3]=keyHelp.toString();

		// Help pages are built from string ids 3 to 5, which helpPage 0 to 2 selects.
		helpBoxes=new int[3][];
		for (int b=0;b<3;b++) {
			helpBoxes[b]=createTextBox(b+3,
				fontPlainMedium,makeRect(3,25,
				128-(getSpriteHeight(0)+1),113),
				0x9933,0xffffff,0,false,true);
		}

		aboutBox=createTextBox(2,
				fontBoldMedium,makeRect(1,25,127,113),
				0x9933,0xffffff,1,false,false);

		// Must run before highScoreBox is built, because it fills strings[70], the string id the
		// box uses.
		updateHighScoreText();

		highScoreBox=createTextBox(70,
				fontBoldMedium,makeRect(3,25,
				128-(getSpriteHeight(0)+1),113),
				0x9933,0xffffff,20,false,false);
		
		alphabet = getString(1);
		alphabetChars = new String[alphabet.length()];
		for(int i = 0; i < alphabetChars.length; i++)
			alphabetChars[i] = new Character(alphabet.charAt(i)).toString();
		cursorIndex = 0;
	}
	public final void update(final long elapsedMillis) {
		if(!GameScreen.paused){
			// Flips every 100 ms while the game is not paused; now() of 1234 gives 12 & 1 = 0.
			blinkPhase= (int) (now()/100L)&1;
		}
		if(GameScreen.state==GameScreen.SC_MAIN_MENU){
			menuSelection = selectIndex(menuEntries[loadedMode],menuSelection);
			// Either key 7 or key 0 confirms the highlighted entry.
			if(GameScreen.keysDown[7] | GameScreen.keysDown[0]) {
				OthelloGame.needsRepaint=true;
				// The entry with code 18 resets the game with neither side played by a person and a
				// 2000 ms wait.
				if(Midlet.menuEntries[loadedMode][menuSelection] == 18) {
					OthelloGame.playerTurnReady = false;
					OthelloGame.timedMode = false;
					OthelloGame.nextCpuWake = now() + 2000;
					OthelloGame.demoMode = true;
					OthelloGame.playerEnabled[0] = false;
					OthelloGame.playerEnabled[1] = false;
					OthelloGame.resetGame();
				}
				// With a loaded game, the current player's turn start time restarts at now().
				if (loadedMode == 1)
					OthelloGame.turnStartTimes[OthelloGame.currentPlayer] = now();
				GameScreen.nextState = menuTargetStates[loadedMode][menuSelection];
				// Clearing the keys stops the same press from being handled again by the next
				// state.
				GameScreen.keysDown[0]=GameScreen.keysDown[7]=false;
			}
		}else if(GameScreen.state==7) {
			RecordStoreCache cache = RecordStoreCache.getInstance();
			pageSelection = selectIndex(optionEntries[subMode],pageSelection);
			if(GameScreen.keysDown[1]){
				switch (subMode) {
					case 0:
						GameScreen.nextState = GameScreen.SC_MAIN_MENU;
						// Only leaving the options list writes the "SETTINGS" record store.
						saveSettings();
						break;
					case 1:
				case 2:
					pageSelection = subMode-1;
						subMode = 0;
						break;
					default:
						break;
				}
				GameScreen.keysDown[1] = false;
			}
			if(GameScreen.keysDown[7] | GameScreen.keysDown[0] | GameScreen.keysDown[6] | GameScreen.keysDown[8]) {
				switch (subMode) {
					case 0:
						// Entry 0 opens page 1 and entry 1 opens page 2; each page starts on the
						// current value, where 0 means sound on and 1 means sound off.
						subMode = pageSelection + 1;
						if(subMode == 1)
							pageSelection = cpuLevel;
						if(subMode == 2)
							pageSelection = SoundEffect.isEnabled() ? 0 : 1;
						break;
					case 1:
						// The level is stored as text in cache slot 1 and saved at once; the sound
						// page below does the same with "1" or "0" in slot 0.
						cache.setSlot(1, Integer.toString(pageSelection));
						cache.saveRecords();
						cpuLevel = pageSelection;
						pageSelection = subMode-1;
						subMode = 0;
						break;
					case 2:
						SoundEffect.setEnabled(pageSelection == 0);
						if(pageSelection == 0)
							cache.setSlot(0, "1");
						else cache.setSlot(0, "0");
						cache.saveRecords();
						pageSelection = subMode-1;
						subMode = 0;
						break;
					default:
						break;
				}
				GameScreen.keysDown[8]=GameScreen.keysDown[6]=GameScreen.keysDown[0]=GameScreen.keysDown[7]=false;

			}
		} else if(GameScreen.state==11) {
			newGameSelection = selectIndex(newGameEntries[0],newGameSelection);
			if(GameScreen.keysDown[1]){
				GameScreen.nextState = GameScreen.SC_MAIN_MENU;
				GameScreen.keysDown[1] = false;
			}
			if(GameScreen.keysDown[7] | GameScreen.keysDown[0] | GameScreen.keysDown[6] | GameScreen.keysDown[8]) {
				// Row 0 sets only playerEnabled[0]. Row n > 0 sets both and uses timeLimitIndex
				// n-1, so row 3 gives the 10 minute clock.
				if(newGameSelection>0) {
					OthelloGame.playerTurnReady = true;
					OthelloGame.demoMode = false;
					OthelloGame.timedMode = true;
					OthelloGame.timeLimitIndex = (byte) (newGameSelection-1);
					OthelloGame.playerEnabled[0] = true;
					OthelloGame.playerEnabled[1] = true;
				} else{
					OthelloGame.playerTurnReady = true;
					OthelloGame.demoMode = false;
					OthelloGame.timedMode = false;
					OthelloGame.playerEnabled[0] = true;
					OthelloGame.playerEnabled[1] = false;
				}
				OthelloGame.resetGame();
				GameScreen.nextState = GameScreen.SC_STATE_IS_GAME;
				GameScreen.keysDown[8]=GameScreen.keysDown[6]=GameScreen.keysDown[0]=GameScreen.keysDown[7]=false;

			}
		} else if(GameScreen.state==12) {
			// Confirming stores the topic index in helpPage and moves to state 8, which shows
			// helpBoxes[helpPage]; back from state 8 returns here.
			helpTopicSelection = selectIndex(helpTopics[0],helpTopicSelection);
			if(GameScreen.keysDown[1]){
				GameScreen.nextState = GameScreen.SC_MAIN_MENU;
				GameScreen.keysDown[1] = false;
			}
			if(GameScreen.keysDown[7] | GameScreen.keysDown[0] | GameScreen.keysDown[6] | GameScreen.keysDown[8]) {
				helpPage = helpTopicSelection;
				GameScreen.nextState = 8;
				GameScreen.keysDown[8]=GameScreen.keysDown[6]=GameScreen.keysDown[0]=GameScreen.keysDown[7]=false;
			}
		} else if(GameScreen.state==8) {
			// The page's text box is updated and a redraw requested on every frame while it is
			// shown.
			updateTextBox(helpBoxes[helpPage]);
			if(GameScreen.keysDown[1]) {
				GameScreen.nextState = 12;
				GameScreen.keysDown[1] = false;
			}
			GameScreen.requestRedraw();
		} else if(GameScreen.state==GameScreen.SC_ABOUT) {
			if(GameScreen.keysDown[1]) {
				GameScreen.nextState = GameScreen.SC_MAIN_MENU;
				GameScreen.keysDown[1] = false;
			}
			GameScreen.requestRedraw();
		} else if(GameScreen.state==6) {
			OthelloGame.gameOver = true;
			OthelloGame.moveInProgress = false;
			OthelloGame.clearState();
			loadedMode = 0;
			// The grid is 8 cells wide, so ±1 moves one column, ±8 one row and ±7 or ±9
			// diagonally; several keys in one frame add up.
			int delta = 0;
			// Key 0 erases the last typed character; key 7 below appends the highlighted one.
			if(GameScreen.keysDown[0]) {
				if(typedName.length() != 0)
					typedName.deleteCharAt(typedName.length()-1);
				GameScreen.keysDown[0] = false;
			}
			if(GameScreen.keysDown[3]) {
				delta -= 9;
				GameScreen.keysDown[3] = false;
			}
			if(GameScreen.keysDown[4]) {
				delta -= 8;
				GameScreen.keysDown[4] = false;
			}
			if(GameScreen.keysDown[5]) {
				delta -= 7;
				GameScreen.keysDown[5] = false;
			}
			if(GameScreen.keysDown[7]) {
				if(typedName.length() != 8)
					typedName.append(alphabetChars[cursorIndex]);
				GameScreen.keysDown[7] = false;
			}
			if(GameScreen.keysDown[6]) {
				delta--;
				GameScreen.keysDown[6] = false;
			}
			if(GameScreen.keysDown[8]) {
				delta++;
				GameScreen.keysDown[8] = false;
			}
			if(GameScreen.keysDown[9]) {
				delta += 7;
				GameScreen.keysDown[9] = false;
			}
			if(GameScreen.keysDown[10]) {
				delta += 8;
				GameScreen.keysDown[10] = false;
			}
			if(GameScreen.keysDown[11]) {
				delta += 9;
				GameScreen.keysDown[11] = false;
			}
			// Wrap the cursor around the character grid.
			if((cursorIndex + delta) < 0)
				cursorIndex = alphabet.length() + (cursorIndex + delta);
			else if((cursorIndex + delta) >= alphabet.length())
				cursorIndex = (cursorIndex + delta) - alphabet.length();
			else cursorIndex += delta;

			// Key 1 writes the name and lastScore into the last slot, lets updateHighScoreText
			// move them to their rank, empties the name and shows the table (state 5).
			if(GameScreen.keysDown[1]) {
				OthelloGame.highScoreNames[9] = typedName.toString();
				OthelloGame.highScores[9] = OthelloGame.lastScore;
				updateHighScoreText();
				if(typedName.length() != 0)
					typedName.delete(0,typedName.length());
				GameScreen.nextState = 5;
				GameScreen.keysDown[1] = false;
			}
		} else if(GameScreen.state==5) {
			updateTextBox(highScoreBox);
			if(GameScreen.keysDown[1]) {
				GameScreen.nextState = GameScreen.SC_MAIN_MENU;
				GameScreen.keysDown[1] = false;
			}
			GameScreen.requestRedraw();
		}
	}
	public final void paint(Graphics g,long time) {
		// Marks the fixed parts of the screen for redrawing by the next paintFrame.
		needsRepaint[0] = true;
		if(GameScreen.state==7) {
			activate((byte)0);
		} else if(GameScreen.state==8) {
			// Element 15 of a text box decides whether its lines are drawn here; element 17 is set
			// to 1 after every paint in these states.
			if(helpBoxes[helpPage][15] == 1) {
				drawTextLines(currentGraphics,helpBoxes[helpPage]);
			}
			helpBoxes[helpPage][17] = 1;
		} else if(GameScreen.state==GameScreen.SC_ABOUT) {
			if(aboutBox[15] == 1) 
				drawTextLines(currentGraphics,aboutBox);
			aboutBox[17] = 1;
		} else if(GameScreen.state==5) {
			if(highScoreBox[15] == 1)
				drawTextLines(currentGraphics,highScoreBox);
			highScoreBox[17] = 1;
		}
	}
public static void drawBackground(Graphics g) {
		drawImageById(g,9,50+5,50,0,Midlet.screenRect);
	}

/**
 * Draws the menu panel centred on the 128-pixel screen: a black shadow 2 px down and right, a
 * black border, a 0x3c142 rim 1 px in, a 0x9933 fill 2 px in, then sprite 4. With a menuRect 100
 * wide the left edge is 64 - 50 = 14.
 */
public void drawPanel(Graphics g) {
	g.setColor(0);
	g.fillRoundRect(128/2-(rectWidth(Midlet.menuRect)>>1)+2, 128/2-(rectHeight(Midlet.menuRect)>>1)+2, rectWidth(Midlet.menuRect)-4+5, rectHeight(Midlet.menuRect)-4+6,5,5);
	g.fillRoundRect(128/2-(rectWidth(Midlet.menuRect)>>1), 128/2-(rectHeight(Midlet.menuRect)>>1), rectWidth(Midlet.menuRect), rectHeight(Midlet.menuRect),5,5);
	g.setColor(0x3c142);
	g.fillRoundRect(128/2-(rectWidth(Midlet.menuRect)>>1)+1, 128/2-(rectHeight(Midlet.menuRect)>>1)+1, rectWidth(Midlet.menuRect)-2, rectHeight(Midlet.menuRect)-2,5,5);
	g.setColor(0x9933);
	g.fillRect(128/2-(rectWidth(Midlet.menuRect)>>1)+2,128/2-(rectHeight(Midlet.menuRect)>>1)+2, rectWidth(Midlet.menuRect)-4,rectHeight(Midlet.menuRect)-4);
	drawSprite(g,4, Midlet.menuRect[2], Midlet.menuRect[1]+2, 40, Midlet.screenRect);
}
	
	public final void paintFrame(Graphics g,long time) {
		// The background, bottom bar and title bar are drawn only after paint set needsRepaint[0];
		// each state below also draws its labels then, but draws its spinner or text box on every
		// frame.
		if(needsRepaint[0]) {
			drawImageById(g,10,0,0,0,Midlet.screenRect);
			g.setColor(0x9933);
			g.fillRect(0,128-rectHeight(Midlet.lowerRect)-4,128,rectHeight(Midlet.lowerRect));
			g.setColor(0x000000);
			g.fillRect(0,0,128,rectHeight(Midlet.titleRect));
			g.fillRect(0,128-rectHeight(Midlet.lowerRect)-2,128,rectHeight(Midlet.lowerRect)+2);
			// Draw the title.
			drawSprite(g,2, 0, rectHeight(Midlet.titleRect), 0, Midlet.screenRect);

		}
		if(GameScreen.state==GameScreen.SC_MAIN_MENU){
			if(needsRepaint[0]) {
			drawTextShadowed(g,"REAL REVERSI",1,1,0,Midlet.screenRect,fontBoldSmall,0xffffff,0);
			drawPanel(g);
			}
			drawSpinner(g,menuEntries[loadedMode],menuSelection,scrollOffset,panelSizes,fontBoldMedium);
			drawStringById(g,48,1,129,36,Midlet.screenRect,fontBoldMedium,0xffffff,0);
		}else if(GameScreen.state==7) {
			if(needsRepaint[0]) {
				drawStringById(g,10,1,1,0,Midlet.screenRect,fontBoldSmall,0xffffff,0);
				drawStringById(g,48,1,129,36,Midlet.screenRect,fontBoldMedium,0xffffff,0);
				drawStringById(g,49,126,129,40,Midlet.screenRect,fontBoldMedium,0xffffff,0);
			drawPanel(g);
			}
			drawSpinner(g,optionEntries[subMode],pageSelection,scrollOffset,panelSizes,fontBoldMedium);
		} else if(GameScreen.state==11) {
			if(needsRepaint[0]) {
			drawStringById(g,8,1,1,0,Midlet.screenRect,fontBoldSmall,0xffffff,0);
			drawStringById(g,48,1,129,36,Midlet.screenRect,fontBoldMedium,0xffffff,0);
			drawStringById(g,49,126,129,40,Midlet.screenRect,fontBoldMedium,0xffffff,0);
			drawPanel(g);
			}
			drawSpinner(g,newGameEntries[0],newGameSelection,scrollOffset,panelSizes,fontBoldMedium);
		} else if(GameScreen.state==12) {
			if(needsRepaint[0]) {
			drawStringById(g,13,1,1,0,Midlet.screenRect,fontBoldSmall,0xffffff,0);
			drawStringById(g,48,1,129,36,Midlet.screenRect,fontBoldMedium,0xffffff,0);
			drawStringById(g,49,126,129,40,Midlet.screenRect,fontBoldMedium,0xffffff,0);
			drawPanel(g);
			}
			drawSpinner(g,helpTopics[0],helpTopicSelection,scrollOffset,panelSizes,fontBoldMedium);
		} else if(GameScreen.state==8) {
			if(needsRepaint[0]) {
				drawStringById(g,13,1,1,0,Midlet.screenRect,fontBoldSmall,0xffffff,0);
				drawStringById(g,49,126,129,40,Midlet.screenRect,fontBoldMedium,0xffffff,0);
			}
			paintTextBox(g,helpBoxes[helpPage]);
		} else if(GameScreen.state==GameScreen.SC_ABOUT) {
			if(needsRepaint[0]) {
			drawStringById(g,14,1,1,0,Midlet.screenRect,fontBoldSmall,0xffffff,0);
			drawStringById(g,49,126,129,40,Midlet.screenRect,fontBoldMedium,0xffffff,0);
			}
			paintTextBox(g,aboutBox);
		} else if(GameScreen.state==6) {
			setClipRect(g,Midlet.screenRect);
			if(firstDraw) {		
				firstDraw = false;
				lastCursorIndex = cursorIndex;
				drawStringById(g,15,1,1,0,Midlet.screenRect,fontBoldMedium,0xffffff,0);
				drawStringById(g,51,1,129,36,Midlet.screenRect,fontBoldMedium,0xffffff,0);
				drawStringById(g,50,126,129,40,Midlet.screenRect,fontBoldMedium,0xffffff,0);

				g.setColor(0);
				g.fillRect(Midlet.buttonRect[0],Midlet.buttonRect[1],rectWidth(Midlet.buttonRect),rectHeight(Midlet.buttonRect));
				g.setColor(0x9933);
				g.fillRect(Midlet.buttonRect[0]+2,Midlet.buttonRect[1]+2,rectWidth(Midlet.buttonRect)-4,rectHeight(Midlet.buttonRect)-4);
				// Cells sit 16 px apart, 8 per row, with the first row at y = 55 and x starting at
				// 8. Index 9 lands in the second row at x = 24, y = 71.
				int ypos = 39;
				int xpos = 0;

				for(int a = 0; a < alphabetChars.length; a++) {
					if(a%8 == 0) {
						ypos += 16;
						xpos = 8;
					}
					if(a != cursorIndex)
						drawTextShadowed(g,alphabetChars[a],xpos,ypos,3,Midlet.infoRect,fontBoldMedium,0xffffff,0xc05b);
					else drawTextShadowed(g,alphabetChars[a],xpos,ypos,3,Midlet.infoRect,fontBoldMedium,0xffff00,0x000000);
					xpos += 16;
				}
					
			}
			// The name field is cleared and redrawn on every frame, so deletions show.
			g.setColor(0x9933);
			g.fillRect(Midlet.buttonRect[0]+2,Midlet.buttonRect[1]+2,rectWidth(Midlet.buttonRect)-4,rectHeight(Midlet.buttonRect)-4);
			drawTextShadowed(g,typedName.toString(),24,33,6,Midlet.infoRect,fontBoldMedium,0x66ff99,0xc05b);

			// Redraw only the characters whose highlight changed.
			if(cursorIndex != lastCursorIndex) {
				int ypos = 39;
				int xpos = 0;
				for(int a = 0; a < alphabetChars.length; a++) {
					if(a%8 == 0) {
						ypos += 16;
						xpos = 8;
					}
					if(a == cursorIndex)
						drawTextShadowed(g,alphabetChars[a],xpos,ypos,3,Midlet.infoRect,fontBoldMedium,0xffff00,0x000000);
					else if(a == lastCursorIndex)
						drawTextShadowed(g,alphabetChars[a],xpos,ypos,3,Midlet.infoRect,fontBoldMedium,0xffffff,0xc05b);
					xpos += 16;
				}
				lastCursorIndex = cursorIndex;
			}
		} else if(GameScreen.state==5) {
			if(needsRepaint[0]) {
				drawStringById(g,9,1,1,0,Midlet.screenRect,fontBoldSmall,0xffffff,0);
				drawStringById(g,47,126,129,40,Midlet.screenRect,fontBoldMedium,0xffffff,0);
			}
			paintTextBox(g,highScoreBox);
		}
		// Cleared last, so later frames draw only the parts that change.
		needsRepaint[0] = false;
	}
	public static boolean[] needsRepaint={true};
	public static byte[] cursorOrder =new byte[]{7,4,6,8,10,3,5,9,11};
	public static int newGameSelection=0;
	public static int helpTopicSelection=0;
	public static int menuSelection=0;
	public static short[][]newGameEntries=Midlet.newGameEntries;
	public static short[][]helpTopics=Midlet.helpTopics;
	public static short[][]menuEntries=Midlet.menuEntries;
	public static short[][]menuTargetStates=Midlet.menuTargetStates;
	public static short[][]optionEntries=Midlet.optionEntries;
	public static int cpuLevel = 0;
	public static int pageSelection = 0;
	public static int subMode = 0;
	public static int loadedMode = 0;
	public static int helpPage=0;
	public static int[][]helpBoxes;
	public static int[]aboutBox;
	public static int[]highScoreBox;
	/**
	 * Reads record 1 as an int CPU level followed by a boolean sound flag, the order saveSettings
	 * writes. With no store nothing changes; on any exception the trace is printed, the store
	 * closed, and values read before the failure are kept.
	 */
	public static final void loadSettings() {
		if(storeExists("SETTINGS")) {
			DataInputStream dataInput;
			RecordStore persist = null;
			try {
				persist = RecordStore.openRecordStore("SETTINGS", false);
				ByteArrayInputStream record = new ByteArrayInputStream(persist.getRecord(1));
				dataInput = new DataInputStream(record);
				cpuLevel = dataInput.readInt();
				boolean value = dataInput.readBoolean();
				if(SoundEffect.isEnabled() != value)
					SoundEffect.setEnabled(value);
				if(persist != null)
					persist.closeRecordStore();
			} catch(Exception ex) {
				ex.printStackTrace();
				if(persist != null)
					try { persist.closeRecordStore(); } catch(Exception closeEx) {}
			}
		}
			
		}
		/**
		 * Deletes and recreates the store so it holds a single record; in a new record store the
		 * first record gets id 1, which is the id loadSettings reads.
		 */
		public static final void saveSettings() {
			ByteArrayOutputStream dataOut = null;
			DataOutputStream finalOut = null;
			RecordStore persist = null;
			try {
				dataOut = new ByteArrayOutputStream();
				finalOut = new DataOutputStream(dataOut);
				finalOut.writeInt(cpuLevel);
				finalOut.writeBoolean(SoundEffect.isEnabled());
				deleteStore("SETTINGS");
				persist = RecordStore.openRecordStore("SETTINGS", true); // true = create if necessary
				persist.addRecord(dataOut.toByteArray(), 0, dataOut.size());
				if(persist != null)
					persist.closeRecordStore();
			} catch(Exception ex) {
				ex.printStackTrace();
				if(persist != null)
					try { persist.closeRecordStore(); } catch(Exception closeEx) {}
			}
		}
	public static final void updateHighScoreText() {
		// Slot 9 holds the newest entry, written there by the name-entry screen.
		int newScore = OthelloGame.highScores[9];
			// Move the newly entered score up to its rank.
			if(newScore > OthelloGame.highScores[8]) {
				int rank = 9;
				String newName = OthelloGame.highScoreNames[9];
				// Walks up while the new score is >= the one above, so a new score ranks above
				// older equal scores. Scores 50 and 40 at ranks 7 and 8 with a new 45 give rank
				// 8.
				while(rank != 0 && OthelloGame.highScores[9] >= OthelloGame.highScores[rank - 1])
					rank--;
				// Shifts the entries from rank to 8 down one place, dropping the old slot 9,
				// before the new entry is placed at rank.
				for(int c = 9; c > rank; c--) {

					OthelloGame.highScoreNames[c] = OthelloGame.highScoreNames[c - 1];
					OthelloGame.highScores[c] = OthelloGame.highScores[c - 1];
				}
				OthelloGame.highScores[rank] = newScore;
				OthelloGame.highScoreNames[rank] = newName;
				OthelloGame.highScoreRank = rank;
			}
			StringBuffer tempBuffer = new StringBuffer(220);
			String dots = "....................";
			String space = " ";
			String space2 = ". ";
			String newline = "\n";
			int dotCount;
			String str;
			for(int a = 0; a < 10; a++) {
				str = Integer.toString(OthelloGame.highScores[a]);
				// Pads each line to 20 characters, 4 of them for " n. ". Name "ANN" with score 42
				// gives 20 - 9 = 11 dots. The result stays in 0..20 only while name and score
				// digits together fit in 16 characters.
				dotCount = 20 - (OthelloGame.highScoreNames[a].length() + str.length() + 4);
				tempBuffer.append(space);
				tempBuffer.append(a+1);
				tempBuffer.append(space2);
				tempBuffer.append(OthelloGame.highScoreNames[a]);
				tempBuffer.append(dots.substring(0,dotCount));
				tempBuffer.append(OthelloGame.highScores[a]);
				tempBuffer.append(newline);
			}
			// String id 70 is the text that highScoreBox is built from.
			strings[70] = tempBuffer.toString();
			// Names and scores are also kept as two newline-separated lists in cache slots 8 and
			// 9, in rank order.
			StringBuffer tempNames = new StringBuffer();
			StringBuffer tempValues = new StringBuffer();
			for(int a = 0; a < 10; a++) {
			tempNames.append(OthelloGame.highScoreNames[a]);
			tempNames.append(newline);
			tempValues.append(OthelloGame.highScores[a]);
			tempValues.append(newline);
		}
		RecordStoreCache cache = RecordStoreCache.getInstance();
		cache.setSlot(8, tempNames.toString());
		cache.setSlot(9, tempValues.toString());
		cache.saveRecords();
	}
}
