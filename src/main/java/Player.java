/**
 * Holds the player's position, energy, score, grenades, weapon and animation state, and turns them
 * into movement and sprite drawing. move steps the position 4 pixels in one of directions 0 to 3
 * while state is 1, and asks GameCanvas.map.checkCollision before each step. draw picks a 24-by-24
 * cell from GameCanvas.actorImage by direction, state, weapon and frame. direction is static, so
 * all Player instances share it, and reset or resetAll on any of them sets it to 0 for all. In
 * state 1 with directions 0 to 3, draw also advances frame, so that animation steps once per draw
 * call, not per move call.
 */
public class Player {

    /**
     * Drives both methods: move acts only in state 1, and draw uses 0 for one idle cell per
     * direction, 1 for a cycle of two cells (directions 0 to 3), 2 for a weapon-dependent cell and
     * 3 for a single cell drawn after the direction switch.
     */
    public int state;
    /**
     * Static, so it is shared by all instances; draw handles values 0 to 7, but move only acts on
     * 0 to 3.
     */
    public static int direction;
    public int weaponLevel;
    public int weapon;
    /**
     * Toggled by draw in state 1 for directions 0 to 3: any value of 1 or more becomes 0, anything
     * lower is incremented.
     */
    public int frame;
    public int tick;
    public int energy;
    public int score;
    public int grenades;
    public int posX;
    public int posY;

    /**
     * Leaves every field at 0, so posX, posY and energy stay 0 until reset or resetAll runs.
     */
    public Player() {

    }

    /**
     * Restores position, energy, grenades and state, and sets weaponLevel to 1 and score to 0. It
     * leaves frame, tick and weapon as they were.
     */
    public void reset() {
        posX = 32;
        posY = 154;
        weaponLevel = 1;
        energy = 100;
        score = 0;
        grenades = 9;
        state = 0;
        // direction is static, so this also resets it for every other Player instance.
        direction = 0;
    }

    /**
     * Unlike reset, this clears frame and tick but does not touch weaponLevel, score or weapon.
     */
    public void resetAll() {
        posX = 32;
        posY = 154;
        energy = 100;
        grenades = 9;
        state = 0;
        direction = 0;
        // With frame at 0, the next state-1 draw advances it to 1 before drawing, so the second
        // cell of the pair is shown first.
        frame = 0;
        tick = 0;
    }

    public int[] getOffsets() {
        // A new array is built on each call, so a caller that changes it does not alter later
        // results.
        int[] offsets = {0, 6, 16, 18};
        return offsets;
    }

    /**
     * Only weapon 0 (a 5 by 5 box) and weapon 1 (16 by 16) are filled in. Any other weapon
     * returns all zeros.
     */
    public int[] getShotHitbox() {
        // A fresh array each call; for both weapons the first two entries stay 0 and only the last
        // two differ.
        int[] hitbox = new int[4];
        switch (weapon) {
            case 0:
                hitbox[0] = 0;
                hitbox[1] = 0;
                hitbox[2] = 5;
                hitbox[3] = 5;
                break;
            case 1:
                hitbox[0] = 0;
                hitbox[1] = 0;
                hitbox[2] = 16;
                hitbox[3] = 16;
        }
        return hitbox;
    }

    public void move() {
        // Only state 1 moves; in other states, and for directions 4 to 7, the position is left
        // alone.
        if (state == 1) {
            switch (direction) {
                case 0:
                    // The bound is tested on the current position before the 4-pixel step, and
                    // checkCollision is only called when that bound passes, because && stops at
                    // the first false. A step happens only when checkCollision returns 0 for the
                    // direction being moved.
                    if (posY > 0 && GameCanvas.map.checkCollision(0) == 0) {
                        posY -= 4;
                    }
                    break;
                case 1:
                    // From 154 the steps go 158, 162 and on to 178, where posY < 178 fails and
                    // posY stops growing.
                    if (posY < 178 && GameCanvas.map.checkCollision(1) == 0) {
                        posY += 4;
                    }
                    break;
                case 2:
                    // From 32, steps of 4 reach 156 exactly (32 + 31 × 4), where posX < 156 stops
                    // further steps.
                    if (posX < 156 && GameCanvas.map.checkCollision(2) == 0) {
                        posX += 4;
                    }
                    break;
                case 3:
                    // Decreases posX while posX is above 0, again only after checkCollision(3)
                    // returns 0.
                    if (posX > 0 && GameCanvas.map.checkCollision(3) == 0) {
                        posX -= 4;
                    }
            }
        }
    }

    public void draw() {
        // Cells are 24 wide and lie in one row, so each fifth argument is a cell index times 24;
        // for example 96 is cell 4 and 576 is cell 24. A direction outside 0 to 7 draws nothing in
        // this switch.
        switch (Player.direction) {
            case 0:
                switch (state) {
                    case 0:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 96, 0, 24, 24);
                        break;
                    case 1:
                        // frame is advanced before drawing: frame 0 becomes 1 and draws at x (1 +
                        // 12) × 24 = 312, and the next call sets it back to 0 and draws at 288.
                        if (frame >= 1) {
                            frame = 0;
                        } else {
                            frame++;
                        }
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, (frame + 12) * 24, 0, 24, 24);
                        break;
                    case 2:
                        // In state 2, weapon 0 reuses the idle cell for this direction. Weapon 1
                        // uses cells 16 to 23, which start at x 384.
                        switch (weapon) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 96, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 480, 0, 24, 24);
                        }
                }
                break;
            case 1:
                switch (state) {
                    case 0:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 0, 0, 24, 24);
                        break;
                    case 1:
                        if (frame >= 1) {
                            frame = 0;
                        } else {
                            frame++;
                        }
                        // Direction 1 alternates cells 8 and 9, at x 192 and 216.
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, (frame + 8) * 24, 0, 24, 24);
                        break;
                    case 2:
                        // A weapon value other than 0 or 1 draws nothing in state 2, for any
                        // direction.
                        switch (weapon) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 0, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 384, 0, 24, 24);
                                break;
                        }
                }
                break;
            case 2:
                switch (state) {
                    case 0:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 48, 0, 24, 24);
                        break;
                    case 1:
                        if (frame >= 1) {
                            frame = 0;
                        } else {
                            frame++;
                        }
                        // Directions 2 and 3 alternate a separate cell with their own idle cell:
                        // here frame 0 draws x 240 (cell 10) and frame 1 draws the idle cell at
                        // 48.
                        switch (frame) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 240, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 48, 0, 24, 24);
                        }
                        break;
                    case 2:
                        switch (weapon) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 48, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 432, 0, 24, 24);
                        }
                }
                break;
            case 3:
                switch (state) {
                    case 0:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 144, 0, 24, 24);
                        break;
                    case 1:
                        if (frame >= 1) {
                            frame = 0;
                        } else {
                            frame++;
                        }
                        // frame 0 draws cell 14 at x 336, frame 1 the idle cell at 144.
                        switch (frame) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 336, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 144, 0, 24, 24);
                        }
                        break;
                    case 2:
                        switch (weapon) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 144, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 528, 0, 24, 24);
                        }
                }
                break;
            case 4:
                switch (state) {
                    case 0:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 120, 0, 24, 24);
                        break;
                    // Directions 4 to 7 have no two-cell cycle: state 1 draws the same cell as
                    // state 0 and leaves frame unchanged.
                    case 1:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 120, 0, 24, 24);
                        break;
                    case 2:
                        switch (weapon) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 120, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 504, 0, 24, 24);
                        }
                }
                break;
            case 5:
                switch (state) {
                    case 0:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 72, 0, 24, 24);
                        break;
                    case 1:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 72, 0, 24, 24);
                        break;
                    case 2:
                        switch (weapon) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 72, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 456, 0, 24, 24);
                        }
                }
                break;
            case 6:
                switch (state) {
                    case 0:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 168, 0, 24, 24);
                        break;
                    case 1:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 168, 0, 24, 24);
                        break;
                    case 2:
                        switch (weapon) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 168, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 552, 0, 24, 24);
                        }
                }
                break;
            case 7:
                switch (state) {
                    case 0:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 24, 0, 24, 24);
                        break;
                    case 1:
                        GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 24, 0, 24, 24);
                        break;
                    case 2:
                        switch (weapon) {
                            case 0:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 24, 0, 24, 24);
                                break;
                            case 1:
                                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 408, 0, 24, 24);
                        }
                }
        }
        // Runs after the direction switch whatever the direction; since that switch has no case
        // for state 3, state 3 shows only this cell at x 576.
        switch (state) {
            case 3:
                GameCanvas.drawSprite(GameCanvas.currentGraphics, GameCanvas.actorImage, posX, posY, 576, 0, 24, 24);
                break;
        }
    }
}
