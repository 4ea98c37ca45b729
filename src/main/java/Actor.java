/**
 * GameCanvas and TileMap read and write these fields directly. bossPhase is shared by all actors
 * and halts actor shifting and the tank check in TileMap.
 */
public class Actor {
	public int points;
	public int score;
	public int strength;
	public int state;
	public int facing;
	public int speed;
	public int posX, posY;
	public int type;
	public static boolean bossPhase = false;
	public static boolean bossSpawned = false;
	public boolean active = false;
	public byte spawnIndex, frame;
	public int bobDirection;
	public boolean canMove;
	
	//An actor is an enemy placed on the map
	public Actor(int actorType){
		// Stats stay zero until initStats runs.
		type = actorType;
	}
	/**
	 * Unknown types keep every stat at zero. Type 6 leaves facing as it was, and draw ignores
	 * facing for that type. Only type 4 sets speed.
	 */
	public void initStats(){
		//Sets the actors up with Stats
		//To add another actor type, set it up here
		switch (type){
			case 1:
				points = 4;
				strength = 3;
				score = 40;
				state = 0;
				facing = 1;
				break;
			case 2:
				points = 5;
				strength = 4;
				score = 60;
				state = 0;
				facing = 1;
				break;
			case 3:
				points = 9;
				strength = 5;
				score = 100;
				state = 0;
				facing = 1;
				break;
			case 4:
				points = 400;
				strength = 5;
				speed = 4;
				score = 1000;
				state = 0;
				facing = 1;
				break;
			case 5:
				points = 500;
				strength = 2;
				score = 2000;
				state = 0;
				facing = 1;
				break;
			case 6:
				points = 1000;
				strength = 3;
				score = 3000;
				state = 0;
				break;
		}
	}
	/**
	 * Boxes are {x, y, width, height} relative to posX and posY, and updateCanMove reads them that
	 * way. A new array is returned on each call, and unknown types get all zeros.
	 */
	public int[] getHitbox(){
		//Return the actor's hitbox based on its type
		int[] pRect = new int[4];
		switch (type){
			case 1:
				pRect[0] = 0;
				pRect[1] = 0;
				pRect[2] = 14;
				pRect[3] = 24;
				break;
			case 2:
				pRect[0] = 0;
				pRect[1] = 0;
				pRect[2] = 14;
				pRect[3] = 24;
				break;
			case 3:
				pRect[0] = 0;
				pRect[1] = 0;
				pRect[2] = 30;
				pRect[3] = 36;
				break;
			case 4:
				pRect[0] = 0;
				pRect[1] = 0;
				pRect[2] = 30;
				pRect[3] = 30;
				break;
			case 5:
				pRect[0] = 0;
				pRect[1] = 0;
				pRect[2] = 32;
				pRect[3] = 43;
				break;
			case 6:
				pRect[0] = 0;
				pRect[1] = 0;
				pRect[2] = 48;
				pRect[3] = 48;
				break;
		}
		return pRect;
	}
	/**
	 * The size of the actor's shots: the same 4 by 5 box for every type, laid out as getHitbox.
	 */
	public int[] getShotHitbox(){
		//Small fixed hitbox, the same for every type
		int[] pRect = new int[4];
		pRect[0] = 0;
		pRect[1] = 0;
		pRect[2] = 4;
		pRect[3] = 5;
		return pRect;
	}
	/**
	 * Each call also moves types 3, 5 and 6 and steps the boss animation. Calling draw more than
	 * once per frame speeds them up.
	 */
	public void draw(){
		switch (type){
			case 1:
				//Draw a Gun Soldier
				switch (facing){
					case 0:
						switch (state){
							case 0:
							case 2:
								//Leftward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.gunSoldierImage, posX, posY, 96, 0, 24, 24);
								break;
						}
						break;
					case 1:
						switch (state){
							case 0:
							case 2:
								//Rightward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.gunSoldierImage, posX, posY, 0, 0, 24, 24);
								break;
						}
						break;
					case 2:
						switch (state){
							case 0:
							case 2:
								//Upward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.gunSoldierImage, posX, posY, 48, 0, 24, 24);
								break;
						}
						break;
					case 3:
						switch (state){
							case 0:
							case 2:
								//Downward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.gunSoldierImage, posX, posY, 144, 0, 24, 24);
								break;
						}
						break;
					case 4:
						switch (state){
							case 0:
							case 2:
								//Northeast Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.gunSoldierImage, posX, posY, 120, 0, 24, 24);
								break;
						}
						break;
					case 5:
						switch (state){
							case 0:
							case 2:
								//Southeast Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.gunSoldierImage, posX, posY, 72, 0, 24, 24);
								break;
						}
						break;
					case 6:
						switch (state){
							case 0:
							case 2:
								//Northwest Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.gunSoldierImage, posX, posY, 168, 0, 24, 24);
								break;
						}
						break;
					case 7:
						switch (state){
							case 0:
							case 2:
								//Southwest Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.gunSoldierImage, posX, posY, 24, 0, 24, 24);
								break;
						}
						break;
				}
				break;
			case 2:
				//Missile Soldier, similar to above
				switch (facing){
					case 0:
						switch (state){
							case 0:
							case 2:
								//Leftward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.missileSoldierImage, posX, posY, 96, 0, 24, 24);
								break;
						}
						break;
					case 1:
						switch (state){
							case 0:
							case 2:
								//Rightward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.missileSoldierImage, posX, posY, 0, 0, 24, 24);
								break;
						}
						break;
					case 2:
						switch (state){
							case 0:
							case 2:
								//Upward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.missileSoldierImage, posX, posY, 48, 0, 24, 24);
								break;
						}
						break;
					case 3:
						switch (state){
							case 0:
							case 2:
								//Downward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.missileSoldierImage, posX, posY, 144, 0, 24, 24);
								break;
						}
						break;
					case 4:
						switch (state){
							case 0:
							case 2:
								//Northeast Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.missileSoldierImage, posX, posY, 120, 0, 24, 24);
								break;
						}
						break;
					case 5:
						switch (state){
							case 0:
							case 2:
								//Southeast Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.missileSoldierImage, posX, posY, 72, 0, 24, 24);
								break;
						}
						break;
					case 6:
						switch (state){
							case 0:
							case 2:
								//Northwest Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.missileSoldierImage, posX, posY, 168, 0, 24, 24);
								break;
						}
						break;
					case 7:
						switch (state){
							case 0:
							case 2:
								//Southwest Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.missileSoldierImage, posX, posY, 24, 0, 24, 24);
								break;
						}
						break;
				}
				break;
			case 3:
				//Draw A Tank
				switch (facing){
					case 0:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Leftward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.tankImage, posX, posY, 120, 0, 30, 36);
								break;
						}
						break;
					case 1:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Rightward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.tankImage, posX, posY, 0, 0, 30, 36);
								break;
						}
						break;
					case 2:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Upward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.tankImage, posX, posY, 60, 0, 30, 36);
								break;
						}
						break;
					case 3:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Downward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.tankImage, posX, posY, 180, 0, 30, 36);
								break;
						}
						break;
					case 4:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Northeast Variation
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.tankImage, posX, posY, 150, 0, 30, 36);
								break;
						}
						break;
					case 5:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Southeast Variation
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.tankImage, posX, posY, 90, 0, 30, 36);
								break;
						}
						break;
					case 6:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Northwest Variation
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.tankImage, posX, posY, 210, 0, 30, 36);
								break;
						}
						break;
					case 7:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Southwest Variation
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.tankImage, posX, posY, 30, 0, 30, 36);
								break;
						}
						break;
				}
				//Tanks advance forward on their own while the way ahead is clear
				GameCanvas.map.updateCanMove();
				if(canMove)
					posY++;
				break;
			case 4:
				//Draw Boss
				switch (facing){
					case 1:
						switch (state){
							case 0:
							case 2:
								//Static Frame
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.bossImage, posX, posY, 60, 0, 30, 30);
								break;
						}
						break;
					case 2:
						// frame alternates 0, 1, 0, 1 on every draw, even in states where
						// nothing is drawn.
						if(frame >= 1)
							frame = 0;
						else
							frame++;
						switch (state){
							case 1:
								//Animated Frame, Starting at the Fourth Cell
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.bossImage, posX, posY, 30 * (3 + frame), 0, 30, 30);
								break;
						}
						break;
					case 3:
						if(frame >= 1)
							frame = 0;
						else
							frame++;
						switch (state){
							case 1:
								//Animated Frame, Starting at the First Cell
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.bossImage, posX, posY, 30 * frame, 0, 30, 30);
								break;
						}
					break;
				}
				break;
			case 5:
				//Draw a Super Tank
				switch (facing){
					case 0:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Leftward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.superTankImage, posX, posY, 192, 0, 48, 48);
								break;
						}
						break;
					case 1:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Rightward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.superTankImage, posX, posY, 0, 0, 48, 48);
								break;
						}
						break;
					case 2:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Upward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.superTankImage, posX, posY, 96, 0, 48, 48);
								break;
						}
						break;
					case 3:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Downward Sprite
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.superTankImage, posX, posY, 288, 0, 48, 48);
								break;
						}
						break;
					case 4:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Northeast Variation
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.superTankImage, posX, posY, 240, 0, 48, 48);
								break;
						}
						break;
					case 5:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Southeast Variation
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.superTankImage, posX, posY, 144, 0, 48, 48);
								break;
						}
						break;
					case 6:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Northwest Variation
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.superTankImage, posX, posY, 336, 0, 48, 48);
								break;
						}
						break;
					case 7:
						switch (state){
							case 0:
							case 1:
							case 2:
								//Southwest Variation
								GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.superTankImage, posX, posY, 48, 0, 48, 48);
								break;
						}
						break;
				}
				//Make the Supertank Bob Up and Down
				switch (bobDirection){
					case 0:
						if(posY < 160)
							posY = posY + 2;
						else
							bobDirection = 1;
						break;
					case 1:
						if(posY > 16)
							posY = posY - 2;
						else
							bobDirection = 0;
				}
				break;
			case 6:
				//Draw an Emplacement
				GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.emplacementImage, posX, posY, 0, 0, 48, 48);
				//Bob Up and Down
				switch (bobDirection){
					case 0:
						if(posY < 160)
							posY = posY + 2;
						else
							bobDirection = 1;
						break;
					case 1:
						if(posY > 16)
							posY = posY - 2;
						else
							bobDirection = 0;
						break;
				}
				break;
		}
	}

}
