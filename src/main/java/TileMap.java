import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both layers are indexed [x][y] in 16-pixel tiles. scrollY is the map pixel row at the top of the
 * 176 by 208 back buffer.
 */
public class TileMap {

	/**
	 * The map starts at its bottom-most scroll, 1872, and scrollMap never scrolls beyond it.
	 */
	public int scrollY = 1872;
	public int mapWidth, mapHeight;
	public byte[][] tileMap;
	public byte[][] collisionMap;
	public int pendingScroll;
	public int hitbox[] = new int[4];
	public boolean needsRedraw = true;
	public Image buffer = Image.createImage(176, 208);
	
	/**
	 * Keeps the loaded maps. needsRedraw forces the next render to repaint everything.
	 */
	public void reset(){
		//Restart the tilemap to its initial conditions
		scrollY = 1872;
		pendingScroll = 0;
		needsRedraw = true;
	}
	/**
	 * readChar takes two bytes per character, big-endian, so the file must be UTF-16BE. The fixed
	 * skips must match the file's layout exactly or parsing drifts: 4 bytes after the dimensions,
	 * 6 between rows, and 2 more after a group's last row. For example, "2*3;" sets a grid 2 wide
	 * and 3 high.
	 */
	public void loadMap(String name){
		//Map files are stored as text files that look like C++ arrays
		//With a grid of numbers representing tiles
		//Followed by a Collision Map represented as 0 and not 0
		//The text is read as 16-bit characters after a two byte header
		//The first line contains the dimensions, separated by an asterisk
		//And closed by a semicolon
		String id = "";
		int cWidth = 0, cHeight = 0;
		int cX = 0, cY = 0;
		int state = 0;
		boolean parsing = true;
		InputStream stream = getClass().getResourceAsStream(name);
		DataInputStream stream2 = new DataInputStream(stream);
		try {
			stream2.skip(2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		char cChar = 0;
		while(parsing){
			try {
				cChar = stream2.readChar();
				switch (cChar){
					case ' ':
					case '\n':
					case '\r':
					case '{':
						break;
					case '*':
						//Get array dimensions
						cWidth = Integer.parseInt(id);
						id = "";
						break;
					// A comma stores the value before it. The last value of a row has no comma and
					// is stored at '}'.
					case ',':
						//Generic comma in array
						switch (state){
							case 0:
								//Not inside a data group yet, nothing to store
								break;
							case 1:
								//Case Value 1, we're in group 1, so stick this into
								//the background buffer
								tileMap[cX][cY] = (byte) (Integer.parseInt(id));
								break;
							case 2:
								//Case Value 2, we're in group 2, so stick this into
								//the collision buffer
								collisionMap[cX][cY] = (byte) (Integer.parseInt(id));
								break;
						}
						cX++;
						id = "";
						break;
					case ';':
						//Semicolon marks the end of a group
						switch (state){
							case 0:
								//Get array dimensions
								//Allocate the main buffer's height
								cHeight = Integer.parseInt(id);
								id = "";
								//Allocate RAM for our maps now that we know the dimensions
								tileMap = new byte[cWidth][cHeight];
								collisionMap = new byte[cWidth][cHeight];
								//Set State to Indicate Group 1
								state = 1;
								//Skip the next four bytes onto the data array
								stream2.skip(4);
								break;
							case 1:
								break;
							case 2:
								break;
						}
						break;
					case '}':
						//End of a row
						switch (state){
							case 0:
								break;
							case 1:
								//Case Value 1, we're in group 1, so stick this into
								//the background buffer
								tileMap[cX][cY] = (byte) (Integer.parseInt(id));
								break;
							case 2:
								//Case Value 2, we're in group 2, so stick this into
								//the collision buffer
								collisionMap[cX][cY] = (byte) (Integer.parseInt(id));
								break;
						}
						cY++;
						cX = 0;
						id = "";
						//Minus one because of overshooting
						//But only if we're still loading textures
						//Otherwise, there is no more loading to be done
						if(cY > cHeight - 1){
							switch (state){
								case 0:
									break;
								case 1:
									state = 2;
									cX = cY = 0;
									break;
								case 2:
									//Both maps are loaded
									stream2.close();
									return;
							}
							stream2.skip(2);
						}
						stream2.skip(6);
						break;
					default:
						id = id + cChar;
						break;
				}
			}
			catch (IOException e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * The column comes from the hitbox centre and the row from the lower edge in map pixels.
	 * Example: posX 40, width 30, posY 100, height 36 and scrollY 1872 give column 3, row 125.
	 */
	public void updateCanMove(){
		//Check The Tank Individually
		//And See If it Can Move
		if(!Actor.bossPhase){
			int tankBox[] = GameCanvas.enemies[4].getHitbox();
			int cX, cY;
			if(GameCanvas.enemies[4].active){
				cX = ((tankBox[0] + tankBox[2]) / 2) + GameCanvas.enemies[4].posX; //Find Center
				cX /= 16;
				cY = tankBox[1] + tankBox[3] + GameCanvas.enemies[4].posY + scrollY; //Use Lower boundary to check ahead
				cY /= 16;
				if(collisionMap[cX][cY] != 0)
					GameCanvas.enemies[4].canMove = false;
				else
					GameCanvas.enemies[4].canMove = true;
			}
		}
	}

	/**
	 * Visible rows run from scrollY / 16 to one row past the screen's bottom. For example, scrollY
	 * 1872 gives rows 117 to 130 before clamping. Eleven columns of 16 pixels fill the 176-wide
	 * buffer. Tile id n is cut from x (n - 1) * 16 in mapImage.
	 */
	public void render()
	{
		//Aim for a frugal rendering pattern
		//By drawing the map array directly onto the back buffer
		//It is best to only draw what is needed by the current screen area
		//The collision layer is drawn over the tiles
		Graphics g = buffer.getGraphics(); //Get Back Buffer

		mapWidth = tileMap.length;
		mapHeight = tileMap[0].length;

		int cStartY = scrollY / 16;
		int cEndY = (scrollY + 208 + 16 - 1) / 16;
		cEndY++;
		int cStartX = 0, cEndX = 11;
		//Correct for off range
		if(cStartY < 0)
			cStartY = 0;
		if(cEndY > mapHeight)
			cEndY = mapHeight;
		//If Need a Full Rerender, Do That
		if(needsRedraw){
			for(int y = cStartY; y < cEndY; y++)
			{
				for(int x = cStartX; x < cEndX; x++)
				{
					GameCanvas.drawSprite(g, GameCanvas.mapImage, (x << 4), ((y << 4) - scrollY), (tileMap[x][y] - 1) << 4, 0, 16, 16);
				}
			} //Paint the Map
			for(int y = cStartY; y < cEndY; y++)
			{
				for(int x = cStartX; x < cEndX; x++)
				{
					GameCanvas.drawSprite(g, GameCanvas.mapImage, (x << 4), ((y << 4) - scrollY), (collisionMap[x][y] - 1) << 4, 0, 16, 16);
					//Paint the Transparencies
				}
			}
			needsRedraw = false;
		}
		else {
			// A scroll step is 4 pixels, so after shifting the old image only the two edge rows
			// need repainting to fill the exposed strip.
			if(pendingScroll != 0){
				//Copy existing buffer over
				Image temp = Image.createImage(176, 208);
				Graphics temp2 = temp.getGraphics();
				// Positive pendingScroll means the map scrolled down, so the old content moves up.
				temp2.drawImage(buffer, 0, -pendingScroll, 0);
				buffer = null; // Time to get rid of this
				buffer = temp;
				temp = null;
				g = buffer.getGraphics();
				g.drawImage(buffer, 0, 0, 0);
				if (pendingScroll > 0){
					//Render the lowermost rows
					for(int y = cEndY - 2; y < cEndY; y++)
					{
						for(int x = cStartX; x < cEndX; x++)
						{
							GameCanvas.drawSprite(g, GameCanvas.mapImage, (x << 4), ((y << 4) - scrollY), (tileMap[x][y] - 1) << 4, 0, 16, 16);
						}
					} //Paint the Map
					for(int y = cEndY - 2; y < cEndY; y++)
					{
						for(int x = cStartX; x < cEndX; x++)
						{
							GameCanvas.drawSprite(g, GameCanvas.mapImage, (x << 4), ((y << 4) - scrollY), (collisionMap[x][y] - 1) << 4, 0, 16, 16);
						}
					}
				}
				if (pendingScroll < 0){
					//Render the uppermost rows
					for(int y = cStartY; y < cStartY + 2; y++)
					{
						for(int x = cStartX; x < cEndX; x++)
						{
							GameCanvas.drawSprite(g, GameCanvas.mapImage, (x << 4), ((y << 4) - scrollY), (tileMap[x][y] - 1) << 4, 0, 16, 16);
						}
					} //Paint the Map
					for(int y = cStartY; y < cStartY + 2; y++)
					{
						for(int x = cStartX; x < cEndX; x++)
						{
							GameCanvas.drawSprite(g, GameCanvas.mapImage, (x << 4), ((y << 4) - scrollY), (collisionMap[x][y] - 1) << 4, 0, 16, 16);
						}
					}
				}
				pendingScroll = 0;					
			}
		}
	}
	/**
	 * The 4-pixel shift matches the scroll step, so actors in slots 0 to 4 stay fixed on the map.
	 * Other directions do nothing.
	 */
	public void shiftActors(int direction){
		//Simply shift the actors by a given number of pixels
		switch(direction){
			case 0:

				//Shift active actors down
				if (!Actor.bossPhase) {
					for (byte i =0; i <= 4; i++)
						if (GameCanvas.enemies[i].active) {
							GameCanvas.enemies[i].posY += 4;
						}
				}
				break;
			case 1:
				//Shift active actors up
				if (!Actor.bossPhase) {
					for (byte i =0; i <= 4; i++)
						if (GameCanvas.enemies[i].active) {
							GameCanvas.enemies[i].posY -= 4;
						}
				}
				break;
		}
	}
	//Scrolls the map in whatever direction the player is going
	public void scrollMap()
	{
		switch (Player.direction) {
		case (0) : {
			if (GameCanvas.player.state == 1) {
				//Can We Scroll Up?
				if(scrollY > 0) {
					//Is the player still below the middle of the screen?
					if (GameCanvas.player.posY > 104) {
						GameCanvas.player.move();
					}
					else {
						//Check Ahead
						if(checkCollision(0) == 0) {
							//If not hitting anything, scroll
							scrollY -= 4;
							pendingScroll = -4;
							//Shift en route actors down to match
							shiftActors(0);
							GameCanvas.scrollingUp = true;
						}
					}
				}
				else {
					//If we're opting to move up when we can't, process
					GameCanvas.player.move();
				}
			}
			break;
			}
			case (1) : {
				if (GameCanvas.player.state == 1) {
					//Can We Scroll Down?
					if(scrollY == 1872) {
						GameCanvas.player.move();
					}
					else if (scrollY < 1872) {
						//Is the player still above the middle of the screen?
						if (GameCanvas.player.posY < 104) {
							GameCanvas.player.move();
						}
						else {
							//Check Ahead
							if(checkCollision(1) == 0) {
								//If not hitting anything, scroll
								scrollY += 4;
									pendingScroll = 4;
									//Shift en route actors up to match
									shiftActors(1);
									GameCanvas.scrollingDown = true;
							}
						}
					}
				}
				break;
			}
			case (2) : {
				GameCanvas.player.move();
				break;
			}
			case (3) : {
				GameCanvas.player.move();
				break;
			}
		}
	}
	/**
	 * Returns 1 when blocked and 0 when free. Probes 4 pixels past one edge at both of its ends.
	 * The screen borders at 0, 172 and 198 also block.
	 */
	public int checkCollision(int dir){
		//Checks for collision in a given direction from the player's hitbox edges
		//And see if any of the collision tiles prevent motion
		hitbox = GameCanvas.player.getOffsets();
		int cStartX = 0, cStartY = 0;
		int res = 0;

		switch (dir){
			case 0:
				cStartY = (hitbox[1] + GameCanvas.player.posY + scrollY - 4) / 16; //Check four pixels ahead
				cStartX = (hitbox[0] + GameCanvas.player.posX) / 16;
				int cEndX = (hitbox[3] + GameCanvas.player.posX) / 16;
				if(GameCanvas.player.posY > 0){
					if(collisionMap[cStartX][cStartY] != 0 || collisionMap[cEndX][cStartY] != 0)
						res = 1;
					else
						res = 0;
				}
				else
					res = 1;
				break;
			case 3:
				cStartX = (hitbox[0] + GameCanvas.player.posX - 4) / 16;
				cStartY = (hitbox[1] + GameCanvas.player.posY + scrollY) / 16;
				int cEndY = (hitbox[1] + hitbox[3] + GameCanvas.player.posY + scrollY) / 16;
				if(GameCanvas.player.posX > 0){
					if(collisionMap[cStartX][cStartY] != 0 || collisionMap[cStartX][cEndY] != 0)
						res = 1;
					else
						res = 0;
				}
				else
					res = 1;
				break;
			case 2:
				cStartX = (hitbox[3] + GameCanvas.player.posX + 4) / 16;
				cStartY = (hitbox[1] + GameCanvas.player.posY + scrollY) / 16;
				cEndY = (hitbox[1] + hitbox[3] + GameCanvas.player.posY + scrollY) / 16;
				if(GameCanvas.player.posX + hitbox[3]  < 172){
					if(collisionMap[cStartX][cStartY] != 0 || collisionMap[cStartX][cEndY] != 0)
						res = 1;
					else
						res = 0;
				}
				else
					res = 1;
				break;
			// cEndX and cEndY are declared in earlier cases and share the switch's scope, so
			// moving those cases breaks the later ones.
			case 1:
				cStartY = (hitbox[1] + hitbox[3] + GameCanvas.player.posY + scrollY + 4) / 16;
				cStartX = (hitbox[0] + GameCanvas.player.posX) / 16;
				cEndX = (hitbox[3] + GameCanvas.player.posX) / 16;
				if(GameCanvas.player.posY + hitbox[1] + hitbox[3] < 198){
					if(collisionMap[cStartX][cStartY] != 0 || collisionMap[cEndX][cStartY] != 0)
						res = 1;
					else
						res = 0;
				}
				else
					res = 1;
				break;
		}

		return res;
	}
}
