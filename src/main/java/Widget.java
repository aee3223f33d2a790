/*
 * Abstract base for game screens, plus the static drawing and input helpers they share. Images
 * load lazily from /<index>.png into a fixed cache, and sprites are cut from them using the
 * four-values-per-sprite table and the image indices in Midlet. Text is drawn with manual anchor
 * handling and an optional one-pixel shadow, and drawSpinner and selectIndex together show a
 * wrapping vertical picker whose slide animation lives in the shared scrollOffset counter.
 * Scrollable text boxes are plain int arrays: createTextBox lays out the lines, updateTextBox
 * scrolls them each frame from the key flags, and paintTextBox draws the body only when it is
 * marked dirty, plus a scroll bar. Buffered boxes render rows through currentGraphics and are
 * shown by drawing sharedImage.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class Widget {
	
	/**
	 * Both are set only by activate; pendingDirection starts at -1 and current at null until the
	 * first activation.
	 */
	public static byte pendingDirection = -1;
	public static Widget current = null;
	/**
	 * paintTextBox shows buffered text boxes by drawing sharedImage, while createTextBox and
	 * updateTextBox render their rows through currentGraphics, so currentGraphics must be set
	 * before a buffered box is created or scrolled.
	 */
	public static Image sharedImage;
	public static Graphics currentGraphics;
	/**
	 * Slide animation counter shared by selectIndex, updateTextBox and drawSpinner: a key press
	 * sets it to 3 or -3 and each update moves it one step toward 0, with the sign giving the
	 * direction.
	 */
	public static int scrollOffset = 0;
	
	/**
	 * Slots 0 to 10, indexed by image file number; loadImage with a larger index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final Image[] imageCache = new Image[11];
	
	/**
	 * Must be filled before getString is called; every text helper and text box reads it by id.
	 */
	public static String[] strings = null;

	
	public static final Font fontPlainLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	
	public static final Font fontBoldLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	public static final Font fontPlainSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final Font fontBoldSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	public static final Font fontPlainMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	
	public static final Font fontBoldMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	/**
	 * used for blinking highlights
	 */
	public static int blinkPhase = 0;
	
	/**
	 * makes this widget the current one and tells the game screen to switch to it
	 * 
	 * @param direction
	 */
	public final void activate( byte direction ) {
		// Only records the request in statics and raises GameScreen.loadingDone; nothing is
		// painted here.
		pendingDirection = direction;
		
		current = this;

		GameScreen.loadingDone = true;
	}
	
	public abstract void paintFrame(Graphics g, long deltaTime);
	
	public abstract void paint( Graphics g, long deltaTime );

	
	public abstract void update( long deltaTime );

	
	/**
	 * aRect here is a nine-value parameter block, not a corner rect: [0] and [1] centre x and y,
	 * [2] half width, [3] cap on the half height, [4] scroll steps per row, [5] selected text
	 * colour at rest, [6] selected colour while sliding and start of the neighbour fade, [7] end
	 * of the fade, [8] background.
	 */
	public static final void drawSpinner( Graphics g, short[] sourceStrings, int selectedIndex, int scrollOffset, int[] aRect, Font font ) {
		int rowHeight = font.getHeight();
		final int numStrings = sourceStrings.length;
		// Neighbours per side: half the entries rounded up, capped by the rows that fit in
		// aRect[3]; 7 entries, row height 14 and aRect[3] 40 give min(4, 2) = 2.
		int cellsVisible = Math.min( ( numStrings + 1 ) >> 1, aRect[3] / rowHeight );
		// The selected row is displaced by scrollOffset as a fraction of a row and slides back as
		// the offset counts down; scrollOffset 3, aRect[4] 3 and row height 14 put it 14 pixels
		// up. The signum factor is 0 only when the product is 0 anyway.
		int yOffset = aRect[1] - Math.abs( signum( scrollOffset ) )
				* ( scrollOffset * rowHeight / aRect[4] ) + 2;
		// Addition binds before the shift, so this is (aRect[2] + 20) / 2; half width 50 gives 35,
		// and text starts that far left of the centre.
		final int textMargin = aRect[2] + 20 >> 1;
		
		// One-row-tall band centred on aRect[1], filled black behind the selected entry.
		final int[] activeRect = { aRect[0] - aRect[2],
				aRect[1] - ( rowHeight >> 1 ),
				aRect[0] + aRect[2],
				aRect[1] + ( rowHeight >> 1 ) };
		
		final int[] viewportRect, clipRect;
		
		// Three or more entries get a viewport tall enough for the visible neighbours; one or two
		// entries get about two rows above and below. Either way viewportRect and clipRect are the
		// same array.
		if( sourceStrings.length > 2 ) {
			clipRect = viewportRect = makeRect( aRect[0] - aRect[2],
					aRect[1] - Math.min( cellsVisible * rowHeight - ( rowHeight >> 1 ), aRect[3] ),
					aRect[0] + aRect[2],
					aRect[1] + Math.min( cellsVisible * rowHeight - ( rowHeight >> 1 ), aRect[3] ) );
		} else {
			clipRect = makeRect( aRect[0] - aRect[2],
											aRect[1] - Math.min( rowHeight * 2 - 1,
													aRect[3] ),
											aRect[0] + aRect[2],
											aRect[1]
													+ Math.min( rowHeight * 2 - 1,
															aRect[3] ) );
			viewportRect =  clipRect ;
		}
		
		// popup background
		g.setColor( aRect[ 8 ] );
		g.fillRect( viewportRect[ 0 ], viewportRect[ 1 ], viewportRect[ 2 ] - viewportRect[ 0 ], viewportRect[ 3 ]
		        						- viewportRect[ 1 ] );
		
		// The band clip lasts only for this fill; drawTextShadowed then resets the clip to the
		// whole screen, so the selected text is not cut to the band.
		setClipRect( g, activeRect );
		
		g.setColor( 0 );
		g.fillRect( activeRect[ 0 ], activeRect[ 1 ], activeRect[ 2 ] - activeRect[ 0 ],
						activeRect[ 3 ] - activeRect[ 1 ] );
		
		// The selected text uses aRect[5] while |scrollOffset| is at most aRect[4] / 4 and
		// aRect[6] otherwise; shadow -1 means none.
		drawTextShadowed( g,
					getString( sourceStrings[ selectedIndex ] ),
					aRect[ 0 ] - textMargin,
					yOffset,
					Graphics.VCENTER,
					Midlet.screenRect,
					font,
					Math.abs( scrollOffset ) <= aRect[ 4 ] >> 2 ? aRect[ 5 ]
							: aRect[ 6 ],
					-1 );
		
		// Neighbour rows a = 1 .. cellsVisible wrap around via modPositive and fade from aRect[6]
		// toward aRect[7] with distance. The fade step shifts by one while sliding: above the
		// centre, a negative offset uses a - 1, so at a = 1 blendColor gets 0 and returns
		// aRect[6], while an offset beyond half of aRect[4] uses a + 1. Below the centre the signs
		// are mirrored.
		if( sourceStrings.length > 2 ) {
			// more than two entries: draw neighbours above and below
			for( int a = 1; a < cellsVisible + 1; a++ ) {
				// above
				drawStringById( g,
										sourceStrings[ modPositive( selectedIndex - a,
												numStrings ) ],
										aRect[ 0 ] - textMargin,
										yOffset
												- ( a
														* rowHeight ),
										Graphics.VCENTER,
										clipRect,
										font,
										blendColor( aRect[ 6 ],
										aRect[ 7 ],
										a
													+ ( scrollOffset < 0 ? -1
															: scrollOffset > ( aRect[ 4 ] >> 1 ) ? 1
																	: 0 ),
										cellsVisible ),
										-1 );
				
				// below
				drawStringById( g,
										sourceStrings[ modPositive( selectedIndex + a,
												numStrings ) ],
										aRect[ 0 ] - textMargin,
										yOffset
												+ ( a
														* rowHeight ),
										Graphics.VCENTER,
										clipRect,
										font,
										blendColor( aRect[ 6 ],
										aRect[ 7 ],
										a
													+ ( scrollOffset > 0 ? -1
															: scrollOffset < -( aRect[ 4 ] >> 1 ) ? 1
																	: 0 ),
										cellsVisible ),
										-1 );
			}
		} else {
			// at most two entries: draw the other one only
			final int x = selectedIndex == 0 ? -1 : 1;
			// With two entries, index 0 draws index 1 one row below (x = -1) and index 1 draws
			// index 0 one row above. cellsVisible is then 1, so blendColor gets a = 2, which is at
			// least rows - 1 = 0, and returns aRect[7].
			drawStringById( g,
									sourceStrings[ modPositive( selectedIndex - x,
											numStrings ) ],
									aRect[ 0 ] - textMargin,
									yOffset
											- ( x
													* rowHeight ),
									Graphics.VCENTER,
									clipRect,
									font,
									blendColor( aRect[ 6 ],
									aRect[ 7 ],
									numStrings,
									cellsVisible ),
									-1 );
		}
		
	}
	
	/**
	 * Called once per update with the caller's current index, and returns the new one. Each call
	 * first moves scrollOffset one step toward 0 and requests a redraw, so a move takes three
	 * updates to play out.
	 */
	public final int selectIndex( short[] buffer, int index ) {
		if( scrollOffset > 0 ) {
			scrollOffset--;
			GameScreen.requestRedraw();
		} else if( scrollOffset < 0 ) {
			scrollOffset++;
			GameScreen.requestRedraw();
		}
		
		// Checked after the step above, so a new key is accepted once the offset is at 1 or 0.
		// keysDown[4] moves back and keysDown[10] forward; wrap-around happens only with more than
		// two entries, so with two, index 0 plus keysDown[4] stays at 0 and leaves scrollOffset at
		// 0. The flag is cleared so one press moves once.
		if( Math.abs( scrollOffset ) < 2 ) {
			if( GameScreen.keysDown[ 4 ] ) {
				final int oldIndex = index;
				final int newIndex;
				if( index > 0 )
					newIndex = --index;
				else
					newIndex = buffer.length > 2 ? buffer.length - 1 : index;
				
				scrollOffset = ( oldIndex != newIndex ) ? 3 : 0;
				index = newIndex;
				GameScreen.keysDown[ 4 ] = false;
			} else if( GameScreen.keysDown[ 10 ] ) {
				final int oldIndex = index;
				final int newIndex;
				if( index < buffer.length - 1 )
					newIndex = ++index;
				else
					newIndex = buffer.length > 2 ? 0 : index;
				
				scrollOffset = ( oldIndex != newIndex ) ? -3 : 0;
				index = newIndex;
				GameScreen.keysDown[ 10 ] = false;
			}
		}
		
		return index;
	}
	
	/**
	 * Lazy load from the jar root: index 6 reads /6.png. A failed load is printed and returns
	 * null, and the slot stays empty so the next call retries.
	 */
	public static final Image loadImage(final int index ) {
		if( imageCache[ index ] == null ) {
			try {
				String filepath = new StringBuffer().append( "/" ).append( index ).append( ".png" ).toString();
				imageCache[ index ] = Image.createImage( filepath );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		return imageCache[ index ];
	}
	
	/**
	 * Dropping the cache reference lets the image be collected; the next loadImage reads the file
	 * again.
	 */
	public static final void unloadImage( final int index ) {
		if( imageCache[ index ] != null ) {
			imageCache[ index ] = null;
		}
		System.gc();
	}
	
	public static final void drawImageById( final Graphics g, final int i, final int x, final int y, final int anchor,
			final int[] clipRect ) {
		// -1 means draw nothing.
		if( i == -1 )
			return;
		
		drawImageAligned(
				g,
				loadImage( i ),
				x,
				y,
				anchor,
				clipRect );
	}
	
	/**
	 * The clip is set to clipRect, then narrowed to the image bounds, and the image is drawn with
	 * anchor 0 at the position already shifted by alignX and alignY. A null image, such as from a
	 * failed load, draws nothing.
	 */
	public static final void drawImageAligned( final Graphics g, final Image image, final int x, final int y, final int anchor,
			final int[] clipRect ) {
		if( image == null )
			return;
		
		setClipRect( g, clipRect );
		
		final int offsetX, offsetY, imageWidth, imageHeight;
		offsetX = alignX( imageWidth = image.getWidth(), anchor );
		offsetY = alignY( imageHeight = image.getHeight(), anchor );
		
		g.clipRect( x + offsetX,
				y + offsetY,
				imageWidth,
				imageHeight );
		
		if( ( g.getClipWidth() | g.getClipWidth() ) > 0 ) {
			g.drawImage( image,
					x + offsetX,
					y + offsetY,
					0 );
		}
	}
	
	public static final short getSpriteWidth(final int spriteIndex ) {
		// Four shorts per sprite, so sprite n starts at n * 4; sprite 1 reads spriteData[6] = 10.
		return Midlet.spriteData[ ( spriteIndex << 2 ) + 2 ];
	}
	
	public static final short getSpriteHeight(final int spriteIndex ) {
		return Midlet.spriteData[ ( spriteIndex << 2 ) + 3 ];
	}
	
	public static final void drawSprite( final Graphics g, final int spriteIndex, final int x, final int y, final int anchor,
			final int[] clipRect ) {
		if( spriteIndex == -1 )
			return;
		
		// frameIndices picks the image file and spriteData the region; sprite 0 is the 10 by 7
		// region at (0, 0) of image 4.
		final int i = spriteIndex << 2;
		drawSpriteAt( g,
					Midlet.frameIndices[ spriteIndex ],
					Midlet.spriteData[ i + 0 ],
					Midlet.spriteData[ i + 1 ],
					Midlet.spriteData[ i + 2 ],
					Midlet.spriteData[ i + 3 ],
					x,
					y,
					anchor,
					clipRect );
	}
	
	public static final void drawSpriteAt( final Graphics g, final int imageFile, final int ix, final int iy, final int width, final int height,
			final int dx, final int dy, final int anchor, final int[] clipRect ) {
		if( imageFile == -1 )
			return;
		
		drawImageRegion( g,
				loadImage( imageFile ),
				ix,
				iy,
				width,
				height,
				dx,
				dy,
				anchor,
				clipRect );
	}
	
	/**
	 * Draws only a width by height region: the clip is narrowed to the destination box and the
	 * whole image is shifted by -ix, -iy so the region's corner lands there. Region (13, 26) drawn
	 * top-left at (50, 50) places the image at (37, 24), clipped to 50..63 on both axes.
	 */
	public static final void drawImageRegion( final Graphics g, final Image image, final int ix, final int iy, final int width, final int height,
			final int dx, final int dy, final int anchor, final int[] clipRect ) {
		setClipRect( g, clipRect );
		
		final int offsetX, offsetY;
		offsetX = alignX( width, anchor );
		offsetY = alignY( height, anchor );
		
		g.clipRect( dx + offsetX,
				dy + offsetY,
				width,
				height );
		
		if( ( g.getClipWidth() | g.getClipWidth() ) > 0 ) {
			g.drawImage( image,
					dx + offsetX
							- ix,
					dy + offsetY
							- iy,
					0 );
		}
	}
	
	/**
	 * HCENTER is tested first and yields minus half the width, RIGHT yields minus the width, and
	 * anything else 0; width 13 centred gives -6.
	 */
	public static final int alignX(final int width, final int anchor ) {
		if( ( anchor & Graphics.HCENTER ) == Graphics.HCENTER )
			return -( width >>> 1 );
		else if( ( anchor & Graphics.RIGHT ) == Graphics.RIGHT )
			return -width;
		
		return 0;
	}
	
	/**
	 * Same scheme as alignX, for VCENTER and BOTTOM.
	 */
	public static final int alignY(final int height, final int anchor ) {
		if( ( anchor & Graphics.VCENTER ) == Graphics.VCENTER )
			return -( height >>> 1 );
		else if( ( anchor & Graphics.BOTTOM ) == Graphics.BOTTOM )
			return -height;
		
		return 0;
	}
	
	/**
	 * Rects are corner pairs {x1, y1, x2, y2}, converted here to the width and height
	 * Graphics.setClip expects.
	 */
	public static final void setClipRect( final Graphics g, final int[] rect ) {
		g.setClip( rect[ 0 ],
				rect[ 1 ],
				rect[ 2 ] - rect[ 0 ],
				rect[ 3 ] - rect[ 1 ] );
	}
	
	public static final int rectWidth( final int[] rect ) {
		return rect[ 2 ] - rect[ 0 ];
	}
	
	public static final int rectHeight( final int[] rect ) {
		return rect[ 3 ] - rect[ 1 ];
	}
	
	/**
	 * Orders each axis so the first corner is the smaller; makeRect(10, 5, 2, 8) gives {2, 5, 10,
	 * 8}.
	 */
	public static final int[] makeRect(final int x1, final int y1, final int x2, final int y2 ) {
		return new int[] { x1 < x2 ? x1 : x2,
				y1 < y2 ? y1 : y2,
				x1 > x2 ? x1 : x2,
				y1 > y2 ? y1 : y2 };
	}
	
	public static final int signum(final int value ) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}
	
	/**
	 * Maps negative m into the non-negative range: -1 mod 7 gives 7 - 1 = 6, and -7 mod 7 first
	 * gives 7, which is folded to 0. n = 0 throws ArithmeticException.
	 */
	public static final int modPositive(final int m, final int n ) {
		int temp;
		
		if( m >= 0 )
			return m % n;
		else if( ( temp = n - ( -m % n ) ) == n )
			temp = 0;
		
		return temp;
	}
	
	public static final String getString(final int messageIndex ) {
		return strings[ messageIndex ];
	}
	
	public static final void drawStringById( final Graphics g, final int bufferIndex, final int x, final int y, final int anchor,
			final int[] clipRect, final Font font, final int textColor, final int shadowColor ) {
		// -1 means no text.
		if( bufferIndex == -1 )
			return;
		
		drawTextShadowed( g,
				getString( bufferIndex ),
				x,
				y,
				anchor,
				clipRect,
				font,
				textColor,
				shadowColor );
	}
	
	/**
	 * Colours are 0xRRGGBB; a negative shadow colour skips the shadow, which is otherwise drawn
	 * one pixel right and down before the text.
	 */
	public static final void drawTextShadowed( final Graphics g, final String text, final int x, final int y, final int anchor,
			final int[] clipRect, final Font font, final int fgcolor, final int bgcolor ) {
		setClipRect( g, clipRect );
		
		final int offsetX, offsetY;
		// Alignment is resolved here and the string is drawn with anchor 0, so callers can pass
		// VCENTER, which Graphics.drawString rejects for text.
		offsetX = x + alignX( font.stringWidth( text ), anchor );
		offsetY = y + alignY( font.getHeight(), anchor );
		
		g.setFont( font );
		
		// a negative shadow color means no shadow
		if( bgcolor >= 0 ) {
			g.setColor( bgcolor );
			g.drawString( text,
					offsetX + 1,
					offsetY + 1,
					0 );
		}
		
		g.setColor( fgcolor );
		g.drawString( text, offsetX, offsetY, 0 );
	}
	
	public static final long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Linear per-channel blend from aColor at a <= 0 to bColor, which is already reached at a =
	 * rows - 1, with weights (rows - a) / rows and a / rows. a = 1 and rows = 4 from white to
	 * black give 255 * 3 / 4 = 191 per channel, 0xBFBFBF. Division only happens for 0 < a < rows -
	 * 1, so rows of 1 or less cannot divide by zero.
	 */
	public static final int blendColor(final int aColor, final int bColor, final int a, final int rows ) {
		if( a <= 0 )
			return aColor;
		else if( a >= -1 + rows )
			return bColor;
		
		final int c = rows - a;
		int color;
		
		final int aRed = ( aColor & 0xff0000 ) >>> 16;
		final int bRed = ( bColor & 0xff0000 ) >>> 16;
		
		color = ( aRed * c + bRed * a ) / ( rows ) << 16;
		
		final int aGreen = ( aColor & 0xff00 ) >>> 8;
		final int bGreen = ( bColor & 0xff00 ) >>> 8;
		
		color |= ( aGreen * c + bGreen * a )
				/ ( rows ) << 8;
		
		final int aBlue = ( aColor & 0xff );
		final int bBlue = ( bColor & 0xff );
		
		color |= ( aBlue * c + bBlue * a )
				/ ( rows );
		
		return color;
	}
	
	public static final void deleteStore(final String filename ) {
		try {
			// Checked first so a missing store is not an error; other record store failures are
			// printed.
			if( storeExists( filename ) )
				RecordStore.deleteRecordStore( filename );
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * returns true if a store with that name exists
	 */
	public static final boolean storeExists(final String filename ) {
		// listRecordStores returns null when this MIDlet owns no stores; that case and any
		// exception give false.
		boolean exists = false;
		
		try {
			final String[] stores = RecordStore.listRecordStores();
			
			if( stores != null ) {
				exists = false;
				for( int i = 0; i < stores.length; i++ ) {
					if( stores[ i ].equals( filename ) ) {
						exists = true;
						break;
					}
				}
			} else
				exists = false;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return exists;
	}
	
	/**
	 * Unpacks the byte from encodeFont using the MIDP constant ranges: face in 0x60, style flags
	 * in 0x7, size in 0x18. Proportional bold large is 64 | 1 | 16 = 81, which fits in a byte.
	 */
	public static final Font createFont(final int fontData ) {
		return Font.getFont( fontData & 0x60,
				fontData & 0x7,
				fontData & 0x18 );
	}
	
	public static final byte encodeFont( final Font font ) {
		return (byte) ( font.getFace() | font.getStyle() | font.getSize() );
	}
	
	/**
	 * handles scrolling of a text box created by createTextBox and, for
	 * buffered boxes, redraws the row that scrolled into view
	 */
	public static final void updateTextBox( final int[] box ) {
		// While a slide plays, scrollOffset steps toward 0 and box[17] marks the body dirty for
		// paintTextBox.
		if( scrollOffset > 0 ) {
			scrollOffset--;
			box[ 17 ] = 1;
			GameScreen.requestRedraw();
		} else if( scrollOffset < 0 ) {
			scrollOffset++;
			box[ 17 ] = 1;
			GameScreen.requestRedraw();
		}
		
		// Unlike selectIndex, keys start a new slide only at rest, and the flags are not cleared
		// here, so a flag left set scrolls again each time the offset reaches 0.
		if( Math.abs( scrollOffset ) <= 0 ) {
			if( GameScreen.keysDown[ 4 ] )
				scrollOffset = 3;
			else if( GameScreen.keysDown[ 10 ] )
				scrollOffset = -3;
		}
		
		// One step is a row, or box[5] - 1 rows for page scrolling, and each of the three frames
		// moves a third of it. box[4] is a multiple of 3, so pitch 15 moves 5 pixels per frame, or
		// 20 with box[5] = 5 in page mode.
		final int step = box[ 4 ] * ( box[ 16 ] == 1 ? box[ 5 ] - 1 : 1 );
		
		// The pixel position box[10] is clamped to 0 .. box[11].
		if( scrollOffset > 0 && box[ 10 ] > 0 )
			box[ 10 ] = (short) Math.max( 0, box[ 10 ] - ( scrollOffset > 0 ? step / 3 : 0 ) );
		
		if( scrollOffset < 0 && box[ 10 ] < box[ 11 ] )
			box[ 10 ] = (short) Math.min( box[ 11 ], box[ 10 ] - ( scrollOffset < 0 ? -step / 3 : 0 ) );
		
		final int firstLine = box[ 10 ] / box[ 4 ];
		
		// One ring row is rewritten for each line firstLine moved, so a page scroll refreshes every
		// row that came into view.
		while( firstLine != box[ 18 ] ) {
			int line;
			int row;
			
			if( firstLine < box[ 18 ] ) {
				box[ 19 ]--;
				if( box[ 19 ] < 0 )
					box[ 19 ] = box[ 5 ] - 1;
				line = --box[ 18 ];
				row = box[ 19 ];
			} else {
				row = box[ 19 ];
				box[ 19 ]++;
				if( box[ 19 ] > box[ 5 ] - 1 )
					box[ 19 ] = 0;
				line = (short) ( ++box[ 18 ] + box[ 5 ] - 1 );
			}
			
			// Row table entry that drawTextLines reads to know which line a buffer row holds.
			box[ box[ 20 ] + row ] = line;
			
			if( box[ 15 ] == 1 ) {
				// redraw the row in the off-screen buffer
				final int y = row * box[ 4 ];
				// Buffer coordinates: the row spans the box width from x = 0.
				final int[] rowRect = { 0, y, 0 + box[ 8 ] - box[ 6 ], y + box[ 4 ] };
				
				currentGraphics.setColor( box[ 12 ] );
				currentGraphics.fillRect( rowRect[ 0 ], rowRect[ 1 ], rowRect[ 2 ] - rowRect[ 0 ], rowRect[ 3 ] - rowRect[ 1 ] );
				
				// The line table holds three ints per line: start, end and pixel width.
				int entry = line * 3 + box[ 21 ];
				final int start = box[ entry++ ];
				final int end = box[ entry++ ];
				final int lineWidth = box[ entry++ ];
				
				final Font font = createFont( box[ 1 ] );
				final String text = getString( box[ 0 ] ).substring( start, end );
				
				currentGraphics.setFont( font );
				currentGraphics.setColor( box[ 13 ] );
				currentGraphics.drawString( text,
						0 - alignX( box[ 8 ] - box[ 6 ] - lineWidth, box[ 14 ] ) + 1,
						y + 1,
						0 );
			}
		}
		
		box[ 18 ] = firstLine;
	}
	
	/**
	 * lays out a string into lines fitting the given rectangle.
	 * the returned array holds the box settings in its first 22 entries,
	 * then the row to line table and then start, end and width of each line.
	 */
	public static final int[] createTextBox( final int stringId, final Font font, final int[] rect, final int bgColor,
			final int textColor, final int anchor, final boolean buffered, final boolean pageScroll ) {
		// Settings layout: [0] string id, [1] encoded font, [2] line count, [3] widest line, [4]
		// row pitch, [5] rows in view plus one, [6]-[9] screen box corners, [10] scroll pixel,
		// [11] max scroll, [12] and [13] colours, [14] anchor, [15] buffered, [16] page scroll,
		// [17] dirty, [18] top line, [19] ring row of the top line, [20] and [21] offsets of the
		// row and line tables.
		final int width = rect[ 2 ] - rect[ 0 ];
		final int height = rect[ 3 ] - rect[ 1 ];
		
		int[] box = new int[ 171 ];
		box[ 0 ] = stringId;
		box[ 1 ] = encodeFont( font );
		box[ 2 ] = 0;
		box[ 3 ] = 0;
		// Font height rounded up to the next multiple of 3, adding a full 3 when it already is
		// one: 14 gives 15, and 15 gives 18.
		box[ 4 ] = font.getHeight() + ( 3 - font.getHeight() % 3 );
		// Rows that fit, plus one for the partly visible row while scrolling; height 64 and pitch
		// 15 give 5.
		box[ 5 ] = height / box[ 4 ] + 1;
		// The shift applies to the whole difference: (128 - 60) / 2 = 34 for height 64 and pitch
		// 15, so the top edge centres the box on the 128-pixel screen instead of coming from
		// rect[1].
		box[ 7 ] = 128 - ( rect[ 3 ] - rect[ 1 ] ) / box[ 4 ] * box[ 4 ] >> 1;
		box[ 6 ] = rect[ 0 ];
		box[ 8 ] = rect[ 2 ];
		box[ 9 ] = box[ 7 ] + height / box[ 4 ] * box[ 4 ];
		box[ 10 ] = 0;
		box[ 11 ] = 0;
		box[ 12 ] = bgColor;
		box[ 13 ] = textColor;
		box[ 14 ] = anchor;
		box[ 15 ] = buffered ? 1 : 0;
		box[ 17 ] = 1;
		box[ 16 ] = pageScroll ? 1 : 0;
		box[ 19 ] = 0;
		box[ 18 ] = 0;
		box[ 20 ] = 22;
		
		for( int row = 0; row < box[ 5 ] + 1; row++ ) {
			box[ box[ 20 ] + row ] = row;
		}
		
		// The line table starts after the row table; box[5] = 5 puts it at 27.
		box[ 21 ] = 21 + box[ 5 ] + 1;
		
		int entry = box[ 21 ];
		int lineStart = 0;
		int lastBreak = 0;
		int pos = 0;
		int lineWidth = 0;
		final String text = getString( box[ 0 ] );
		
		while( pos < text.length() ) {
			// Each pass writes at most three ints, so the array grows before it could overflow;
			// the part after the 21 fixed slots doubles, so 171 becomes 321.
			if( entry >= box.length - 2 ) {
				final int[] old = box;
				box = new int[ 21 + ( box.length - 21 ) * 2 ];
				System.arraycopy( old, 0, box, 0, old.length );
			}
			
			final char ch = text.charAt( pos );
			
			switch( ch ) {
			// A newline ends the line before it and is skipped.
			case '\n':
				box[ entry++ ] = lineStart;
				box[ entry++ ] = pos;
				box[ entry++ ] = lineWidth;
				box[ 2 ]++;
				box[ 3 ] = Math.max( box[ 3 ], lineWidth );
				lineWidth = 0;
				pos++;
				lineStart = pos;
				lastBreak = pos;
				continue;
			// A space is a break candidate at its own position; it is skipped when the wrap
			// happens there.
			case ' ':
				lastBreak = pos;
				break;
			default:
				break;
			}
			
			final int charWidth = font.charWidth( ch );
			
			if( lineWidth + charWidth > width ) {
				// wrap at the last break or, without one, at this character
				box[ entry++ ] = lineStart;
				// No break since the line start: cut mid-word before this character, which then
				// starts the next line.
				if( lastBreak == lineStart ) {
					box[ entry++ ] = pos;
				} else {
					box[ entry++ ] = lastBreak;
					// Only the part up to the break stays on this line. A space there is skipped; a
					// letter after a punctuation mark starts the next line.
					lineWidth = font.substringWidth( text, lineStart, lastBreak - lineStart );
					pos = text.charAt( lastBreak ) == ' ' ? lastBreak + 1 : lastBreak;
				}
				box[ entry++ ] = lineWidth;
				box[ 2 ]++;
				box[ 3 ] = Math.max( box[ 3 ], lineWidth );
				lineWidth = 0;
				lineStart = pos;
				lastBreak = pos;
				continue;
			}
			
			lineWidth += charWidth;
			pos++;
			
			// After punctuation the break point is the next character, so the mark stays on this
			// line. Only after the last character does control fall through to store the final
			// line.
			if( pos != text.length() ) {
				switch( ch ) {
				case '!':
				case ',':
				case '-':
				case '.':
				case ':':
				case ';':
				case '?':
					lastBreak = pos;
					continue;
				default:
					continue;
				}
			}
			
			// last line
			box[ entry++ ] = lineStart;
			box[ entry++ ] = pos;
			box[ entry++ ] = lineWidth;
			box[ 2 ]++;
			box[ 3 ] = Math.max( box[ 3 ], lineWidth );
			lineStart = pos;
			lastBreak = pos;
			break;
		}
		
		// Largest scroll position: the lines beyond the box[5] - 1 fully visible rows, times the
		// pitch, never negative; 10 lines, box[5] 5 and pitch 15 give 90.
		box[ 11 ] = Math.max( 0, box[ 2 ] * box[ 4 ] - ( box[ 5 ] - 1 ) * box[ 4 ] );
		
		// Buffered boxes are rendered at once through currentGraphics.
		if( box[ 15 ] == 1 ) {
			drawTextLines( currentGraphics, box );
		}
		
		return box;
	}
	
	public static final void drawTextLines( final Graphics g, final int[] box ) {
		final Font font = createFont( box[ 1 ] );
		final int width = box[ 8 ] - box[ 6 ];
		// A buffered box draws into the buffer at (0, 0), box[5] rows high; otherwise it draws
		// into the screen box itself.
		final int height = box[ 15 ] == 1 ? box[ 4 ] * box[ 5 ] : box[ 9 ] - box[ 7 ];
		final int left = box[ 15 ] == 1 ? 0 : box[ 6 ];
		final int top = box[ 15 ] == 1 ? 0 : box[ 7 ];
		final int pixelOffset = box[ 10 ] % box[ 4 ];
		final int[] area = makeRect( left, top, left + width + 10, top + height );
		
		// Only in GameScreen states 8 and 5 is image 10 painted under the text first.
		if( GameScreen.state == 8 || GameScreen.state == 5 ) {
			setClipRect( g, area );
			drawImageById( g, 10, 0, 0, 0, area );
		}
		
		for( int row = 0; row < box[ 5 ]; row++ ) {
			// Buffered rows take their line from the ring table; direct drawing takes lines from
			// box[18] onward.
			int entry = ( box[ 15 ] == 1 ? box[ box[ 20 ] + row ] * 3 : ( box[ 18 ] + row ) * 3 ) + box[ 21 ];
			final int start = box[ entry++ ];
			final int end = box[ entry++ ];
			final int lineWidth = box[ entry++ ];
			final String text = getString( box[ 0 ] ).substring( start, end );
			final int x = left - alignX( width - lineWidth, box[ 14 ] );
			// Rows move up by the sub-row scroll pixels; text is drawn one pixel right and two
			// down of the computed corner.
			final int y = top + row * box[ 4 ] - pixelOffset + alignY( box[ 4 ], box[ 14 ] );
			
			g.setFont( font );
			g.setColor( box[ 13 ] );
			g.drawString( text, x + 1, y + 2, 0 );
		}
	}
	
	/**
	 * paints a text box and, if it can scroll, its scroll bar and arrows
	 */
	public static final void paintTextBox( final Graphics g, final int[] box ) {
		// Box outline widened by the arrow sprite for the scroll bar, capped at the screen's right
		// edge.
		final int[] frame = makeRect( box[ 6 ] - 1,
				box[ 7 ] - 1,
				Math.min( box[ 8 ] + 1 + getSpriteWidth( 0 ), Midlet.screenRect[ 2 ] ),
				box[ 9 ] + 1 );
		
		// The body is repainted only when box[17] is set and is then marked clean; the scroll bar
		// below is drawn on every call.
		if( box[ 17 ] == 1 ) {
			if( box[ 15 ] == 1 ) {
				// the buffer is a ring of rows, so draw it twice
				final int offset = box[ 10 ] % box[ 4 ] + box[ 19 ] * box[ 4 ];
				final int[] view = { box[ 6 ], box[ 7 ], box[ 8 ], box[ 9 ] };
				drawImageAligned( g, sharedImage, box[ 6 ], box[ 7 ] - offset, 0, view );
				drawImageAligned( g, sharedImage, box[ 6 ], box[ 7 ] + box[ 5 ] * box[ 4 ] - offset, 0, view );
			} else {
				drawTextLines( g, box );
			}
			
			box[ 17 ] = 0;
		}
		
		// The scroll bar appears only when the text is taller than the view; this also keeps
		// box[11] nonzero for the division below.
		if( box[ 11 ] > 0 ) {
			final short arrowWidth = getSpriteWidth( 0 );
			final short arrowHeight = getSpriteHeight( 0 );
			final int[] bar = { box[ 8 ] + 1, box[ 7 ], box[ 8 ] + arrowWidth, box[ 9 ] };
			
			setClipRect( g, bar );
			drawImageById( g, 10, 0, 0, 0, bar );
			
			final int track = rectHeight( frame ) - 2 * arrowHeight - 4;
			// Thumb length is the track squared over font height times line count; track 50, font
			// height 14 and 10 lines give 2500 / 140 = 17.
			final int thumb = track * track / ( createFont( box[ 1 ] ).getHeight() * box[ 2 ] );
			// The thumb runs from 0 at the top to track - thumb at the end of scrolling.
			final int thumbY = ( track - thumb ) * box[ 10 ] / box[ 11 ];
			
			g.setColor( 0 );
			g.fillRect( bar[ 0 ], bar[ 1 ] + thumbY + arrowHeight + 1, arrowWidth, thumb );
			
			if( !GameScreen.paused ) {
				// Alternates between 0 and 1 every 100 ms while the game is not paused.
				blinkPhase = (int) ( now() / 100L ) & 1;
			}
			
			// Up arrow while not at the top; down arrow, anchored at the bottom, while not at the
			// end.
			if( box[ 10 ] > 0 ) {
				drawSprite( g, 0, box[ 8 ] + 1, box[ 7 ] + 1, 0, Midlet.screenRect );
			}
			
			if( box[ 10 ] < box[ 11 ] - 1 ) {
				drawSprite( g, 1, box[ 8 ] + 1, box[ 9 ] - 1, Graphics.BOTTOM, Midlet.screenRect );
			}
		}
	}
}
