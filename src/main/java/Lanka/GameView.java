/*
 * Runs a turn-based artillery game. The player fires a shot from a unit's gun toward the touch
 * point, with a downward pull. Villains fall once their hit points run out. Between player shots,
 * the standing villain with the highest index fires back at a random angle. State lives in the
 * shared GameCanvas and the static GameConfig, which paint, updateGame and handlePointer all read
 * and write, so a pointer event changes what the next paint draws. When a shot ends it sets
 * followUp, and the turn passes only after the camera has panned to the matching end of the world.
 * Screen positions are normalized -1..1 values, world positions are scaled from a GameConfig-sized
 * design grid, and level unlocks and the best-score table are written through saveStore.
 */
package Lanka;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One Canvas draws every screen and runs the game, chosen by GameConfig.state. Play advances only
 * inside paint (drawScene calls updateGame), so the game runs at the repaint rate. Touch input
 * arrives through handlePointer.
 */
public final class GameView extends Canvas {

    /**
     * Shared model of the running game: screen size, images, the units in playerSprites and
     * villains, the single shot in balls[0], scroll, score, timers and the save store. Most
     * methods here read or write it, and handlePointer's changes take effect on the next paint.
     */
    GameCanvas gameState;
    /**
     * Scratch value for unlockNextLevel only: the level after the current one, compared with the
     * level store and written to it.
     */
    private int savedLevel;
    /**
     * Shared tick counter. Screens 0 and 9 switch once it passes 70 and then reset it, updateGame
     * raises it every fourth update, and the popups raise it on each paint to drive animStep.
     */
    private int animTick;
    /**
     * Raised each time animTick reaches a multiple of 8 on the popups; while animStep is a
     * multiple of 8, each popup paint also raises gameState.frameCount.
     */
    private int animStep;
    private int dropCounter;
    int introWaitTimer;
    /**
     * Index 0 to 4 of the level tile last pressed on screen 3, which blinks at 1.2 times size. A
     * release sets it to 100, which matches no tile, so the blink stops.
     */
    int selectedIndex;
    private float rotation;
    /**
     * True once the player has aimed; prepareEnemyShot clears it. drawScene draws the shot and
     * trail only while it is set and followUp is 0.
     */
    boolean hasAimed;
    /**
     * Last pointer x in play, used as the aim target for computeAimPath and fireShot.
     */
    int touchX;
    int touchY;
    int defaultX;
    int defaultY;
    /**
     * World position of the active unit's gun pivot, refreshed from playerSprites and GameConfig's
     * offset tables on every play event; the aim and shot vectors run from it to (touchX, touchY).
     */
    float originX;
    float originY;
    int lastAction;
    /**
     * Flash counter, raised on each level-select paint and on each popup paint while a button is
     * pressed. Highlights are drawn only on even values, so they show every other paint.
     */
    private int blinkTick;

    /**
     * Keeps the shared model, and nothing is loaded here: all images, units and scores are read
     * through it at paint time. selectedIndex 0 makes the first level tile the blinking one on
     * screen 3 until a release moves it.
     */
    GameView(GameCanvas gameState) {
        this.animTick = 0;
        this.selectedIndex = 0;
        this.hasAimed = false;
        this.defaultX = 100;
        this.defaultY = 100;
        this.lastAction = 0;
        this.blinkTick = 0;
        this.gameState = gameState;
    }

    /**
     * Dispatches one paint on GameConfig.state. Screens 0 and 9 are timed images leading to the
     * main menu 1. Screens 2, 10, 11 and 17 are pages over the menu background, 3 is level select,
     * and 4 to 7 and 12 to 16 go through drawScene. State 100 returns at once.
     */
    public final void paint(Graphics graphics) {
        switch (GameConfig.state) {
            case 0: {
                // The white fill covers the whole canvas before the logo is drawn centred over it.
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, (int) this.gameState.screenWidth, (int) this.gameState.screenHeight);
                this.drawImageAt(graphics, this.gameState.logoImage, 0.0F, 0.0F);
                // The logo stays until animTick passes 70, then screen 9 takes over. animTick goes
                // back to 0 so screen 9 counts its own 70 from the start, and the increment below
                // still runs on this paint.
                if (this.animTick > 70) {
                    GameConfig.state = 9;
                    this.animTick = 0;
                }

                ++this.animTick;
                return;
            }

            case 1: {
                // The four menu buttons sit at y 0.5, 0.1, -0.3 and -0.7, each button1Image with
                // its idle label (index 0); two labels are nudged 0.03 sideways. menuSelection 1
                // to 4, top to bottom, then redraws that button with button2Image and the pressed
                // label (index 1). Any other value leaves all four idle.
                this.drawImageAt(graphics, this.gameState.menuImage, 0.0F, 0.0F);
                this.drawImageAt(graphics, this.gameState.button1Image, 0.0F, 0.5F);
                this.drawImageAt(graphics, this.gameState.newGameImages[0], 0.03F, 0.5F);
                this.drawImageAt(graphics, this.gameState.button1Image, 0.0F, 0.1F);
                this.drawImageAt(graphics, this.gameState.optionsImages[0], -0.03F, 0.1F);
                this.drawImageAt(graphics, this.gameState.button1Image, 0.0F, -0.3F);
                this.drawImageAt(graphics, this.gameState.highScoreImages[0], 0.0F, -0.3F);
                this.drawImageAt(graphics, this.gameState.button1Image, 0.0F, -0.7F);
                this.drawImageAt(graphics, this.gameState.quitImages[0], 0.0F, -0.7F);
                switch (this.gameState.menuSelection) {
                    case 1: {
                        this.drawImageAt(graphics, this.gameState.button2Image, 0.0F, 0.5F);
                        this.drawImageAt(graphics, this.gameState.newGameImages[1], 0.03F, 0.5F);
                        return;
                    }

                    case 2: {
                        this.drawImageAt(graphics, this.gameState.button2Image, 0.0F, 0.1F);
                        this.drawImageAt(graphics, this.gameState.optionsImages[1], -0.03F, 0.1F);
                        return;
                    }

                    case 3: {
                        this.drawImageAt(graphics, this.gameState.button2Image, 0.0F, -0.3F);
                        this.drawImageAt(graphics, this.gameState.highScoreImages[1], 0.0F, -0.3F);
                        return;
                    }

                    case 4: {
                        this.drawImageAt(graphics, this.gameState.button2Image, 0.0F, -0.7F);
                        this.drawImageAt(graphics, this.gameState.quitImages[1], 0.0F, -0.7F);
                        break;
                    }

                    default: {
                        break;
                    }
                }
                return;
            }

            case 2:
            case 10:
            case 11:
            case 17: {
                // Help (2), about (10), high score (11) and the help/about submenu (17) share the
                // menu background and end with the back button from drawMenuButtons. The inner
                // switch adds each page's own content.
                this.drawImageAt(graphics, this.gameState.menuImage, 0.0F, 0.0F);
                switch (GameConfig.state) {
                    case 2: {
                        this.drawImageAt(graphics, this.gameState.helpTextImage, 0.0F, 0.0F);
                        break;
                    }

                    case 10: {
                        this.drawImageAt(graphics, this.gameState.aboutUsTextImage, 0.0F, 0.0F);
                        break;
                    }

                    case 11: {
                        // The best score is loaded from slot 1 and turned into text only to count
                        // its digits for centring.
                        String str = new StringBuffer().append(this.gameState.saveStore.loadScore(1)).toString();
                        // Half the width of the number, taking each digit as wide as the whole
                        // scoreDigitImages[0] image. Example: a three-digit score with a 16 px
                        // image gives 3 * 16 / 2 = 24.
                        int halfTextWidth = str.length() * this.gameState.scoreDigitImages[0].getWidth() / 2;
                        this.drawImageAt(graphics, this.gameState.highScoreImage, 0.0F, 0.7F);
                        // Runs once; the number is centred using the digit width of the string
                        // from loadScore(1).
                        for (int i = 0; i <= 0; i++) {
                            // Example with a 240 px canvas, a 16 px image and a three-digit score:
                            // x = (240 - 16 / 10) / 2 - 24 + 1 = 239 / 2 - 23 = 96 in integer
                            // arithmetic. The digits themselves are spaced by fontScoreImage in
                            // drawNumber.
                            this.drawNumber(graphics, this.gameState.saveStore.loadScore(1),
                                    (this.gameState.getWidth() - this.gameState.scoreDigitImages[0].getWidth() / 10) / 2 - halfTextWidth + 1,
                                    this.gameState.getHeight() / 2 - this.gameState.scoreDigitImages[0].getHeight() / 2
                                    + this.gameState.highScoreImage.getHeight() / 4 - 12);
                        }
                        break;
                    }

                    case 17: {
                        // Submenu 17 shows two centred buttons, help at y 0.2 and about at y -0.1.
                        // menuSelection 1 or 2 redraws that one pressed, and the hit boxes in
                        // handlePointer use the same points.
                        this.drawImageAt(graphics, this.gameState.button1Image, 0.0F, 0.2F);
                        this.drawImageAt(graphics, this.gameState.helpImages[0], 0.0F, 0.2F);
                        this.drawImageAt(graphics, this.gameState.button1Image, 0.0F, -0.1F);
                        this.drawImageAt(graphics, this.gameState.aboutUsImages[0], 0.0F, -0.1F);
                        switch (this.gameState.menuSelection) {
                            case 1: {
                                this.drawImageAt(graphics, this.gameState.button2Image, 0.0F, 0.2F);
                                this.drawImageAt(graphics, this.gameState.helpImages[1], 0.0F, 0.2F);
                                break;
                            }

                            case 2: {
                                this.drawImageAt(graphics, this.gameState.button2Image, 0.0F, -0.1F);
                                this.drawImageAt(graphics, this.gameState.aboutUsImages[1], 0.0F, -0.1F);
                                break;
                            }

                            default: {
                                break;
                            }
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }

                // Every page in this group gets the back button, drawn pressed or idle according
                // to menuSelection.
                this.drawMenuButtons(graphics);
                break;
            }

            case 3: {
                this.drawImageAt(graphics, this.gameState.menuImage, 0.0F, 0.0F);
                // Raised every paint, so the selected tile below flashes on alternate paints.
                ++this.blinkTick;
                // readLevel is read on every paint and taken as the highest unlocked level: tile i
                // is open when unlocked > i. Example: unlocked 3 opens levels 1 to 3 and locks 4
                // and 5.
                int unlocked = this.gameState.saveStore.readLevel();
                // Five tiles in one row, 0.36 apart from x -0.75: -0.75, -0.39, -0.03, 0.33 and
                // 0.69, all at y 0.4. With i below 5, the i % 5 and i < 5 terms always give the
                // first-row values.
                for (int i = 0; i < 5; i++) {
                    if (unlocked > i) {
                        this.drawImageAt(graphics, this.gameState.unlockImage, -0.75F + i % 5 * 0.36F, i < 5 ? 0.4F : -0.5F);
                        if (i < 5) {
                            this.drawNumber(graphics, i + 1, this.toScreenX(-0.75F + i % 5 * 0.36F), this.toScreenY(i < 5 ? 0.4F : -0.5F));
                        } else {
                            this.drawNumber(graphics, i + 1, this.toScreenX(-0.8F + i % 5 * 0.36F), this.toScreenY(i < 5 ? 0.4F : -0.5F));
                        }

                        // The 1.2 times copy is drawn after the number, on even blinkTick only.
                        // The test sits inside the open branch, so a selected locked tile never
                        // blinks.
                        if (this.selectedIndex == i && this.blinkTick % 2 == 0) {
                            this.drawImageScaled(graphics, this.gameState.unlockImage, 1.2F, -0.75F + this.selectedIndex % 5 * 0.36F, i < 5 ? 0.4F : -0.5F);
                        }
                    } else {
                        // Locked levels get lockImage with no number.
                        this.drawImageAt(graphics, this.gameState.lockImage, -0.75F + i % 5 * 0.36F, i < 5 ? 0.4F : -0.5F);
                    }
                }

                this.drawMenuButtons(graphics);
                return;
            }

            case 4:
            case 5:
            case 6:
            case 7:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                this.drawScene(graphics);
                // Screens 4 to 7 and 12 to 16 all go through drawScene; the state decides which
                // overlay and which checks apply.
                if (GameConfig.state != 7 && GameConfig.state == 14) {
                    return;
                }
                break;
            }

            case 9: {
                // Second timed image: after more than 70 further paints the main menu (1) opens,
                // and animTick is reset for later users.
                this.drawImageAt(graphics, this.gameState.splashImage, 0.0F, 0.0F);
                if (this.animTick > 70) {
                    GameConfig.state = 1;
                    this.animTick = 0;
                }

                ++this.animTick;
                return;
            }

            // State 100 paints nothing at all.
            case 100:
                return;

            default:
                break;
        }
    }

    /**
     * Draws image centred on a normalized point, with x from -1 (left) to 1 (right) and y from 1
     * (top) to -1 (bottom). Example on a 240 by 320 canvas: (0.5, 0.5) lands on pixel (180, 80).
     */
    private void drawImageAt(Graphics graphics, Image image, float normX, float normY) {
        final int screenX = this.toScreenX(normX);
        final int screenY = this.toScreenY(normY);
        graphics.drawImage(image, screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Builds a resized copy with scaleImage on every call, then draws it centred like drawImageAt.
     * The scale must leave at least one pixel each way, because a zero-sized copy makes scaleImage
     * divide by zero.
     */
    private void drawImageScaled(Graphics graphics, Image image, float scale, float normX, float normY) {
        graphics.drawImage(scaleImage(image, scale, scale), this.toScreenX(normX), this.toScreenY(normY), Graphics.HCENTER | Graphics.VCENTER);
    }

    // Converts world coordinates to normalized screen coordinates before drawing.
    private void drawImageNormalized(Graphics graphics, Image image, float worldX, float worldY) {
        // The screenWidth factors cancel, leaving x = (worldX / GameConfig.designWidth - 0.5) * 2.
        // toScreenX turns that back into worldX * screenWidth / GameConfig.designWidth, so world
        // positions are laid out on a GameConfig-sized grid and stretched to the canvas. Example:
        // a 240-wide grid on a 480-wide canvas puts worldX 60 at pixel 120.
        final float x = (worldX * (gameState.screenWidth / GameConfig.designWidth) / gameState.screenWidth - 0.5F) * 2.0F;
        // The -2 flips the sign so that toScreenY, which puts +1 at the top, gives worldY *
        // screenHeight / GameConfig.designHeight, so world y grows downward like pixel y. Example:
        // a 320 design height on a 640 px canvas puts worldY 100 at pixel 200.
        final float y = (worldY * (gameState.screenHeight / GameConfig.designHeight) / gameState.screenHeight - 0.5F) * -2.0F;
        graphics.drawImage(image, this.toScreenX(x), this.toScreenY(y), Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws the back button at (0.88, -0.8). menuSelection 100 marks it as pressed: it is then
     * drawn 1.5 times larger on unlockButtonImage, otherwise at normal size on
     * unlockButtonAltImage. The handlePointer hit box is centred on the same point.
     */
    private void drawMenuButtons(Graphics graphics) {
        if (this.gameState.menuSelection == 100) {
            this.drawImageScaled(graphics, this.gameState.unlockButtonImage, 1.5F, 0.88F, -0.8F);
            this.drawImageScaled(graphics, this.gameState.backImage, 1.5F, 0.88F, -0.8F);
            return;
        }

        this.drawImageAt(graphics, this.gameState.unlockButtonAltImage, 0.88F, -0.8F);
        this.drawImageAt(graphics, this.gameState.backImage, 0.88F, -0.8F);
    }

    /**
     * One simulation step, run from drawScene once per paint except while paused. The order is:
     * per-level villain repositioning, tick counters, clamped panning, shot movement and trail,
     * villain hits with scoring and the level end, the hand-over when a shot leaves the field, the
     * intro and end-of-turn pans, and the short route for shots far past the world's right end.
     */
    private void updateGame() {
        // Villain repositioning is skipped on the result screens 15, 16 and 6; the rest of the
        // step still runs there.
        if (GameConfig.state != 15 && GameConfig.state != 16 && GameConfig.state != 6) {
            if (this.gameState.level == 1) {
                // Level n waits until every villain below index n + 3 is down and villains[n + 3]
                // has exactly one hit left (level 2 also needs villains[4] at exactly 0).
                // targetMoveTimer counts updates in that state, and the block runs once every 31 of
                // them.
                if (this.gameState.villains[0].hitPoints <= 0 && this.gameState.villains[1].hitPoints <= 0 && this.gameState.villains[2].hitPoints <= 0 && this.gameState.villains[3].hitPoints <= 0 && this.gameState.villains[4].hitPoints == 1) {
                    ++this.gameState.targetMoveTimer;
                    if (this.gameState.targetMoveTimer > 30) {
                        this.gameState.targetMoveTimer = 0;
                        // If a shot is moving right when the 31st update comes, its position also
                        // goes into the trail and level1Moves rises. level1Moves therefore counts
                        // these steps and picks the placement below. Moves 0 to 2 each have their
                        // own placement, and 3 or more keep the last one.
                        if (this.gameState.balls[0].vx > 0.0F) {
                            ++this.gameState.trailLength;
                            this.gameState.trailX[this.gameState.trailLength] = this.gameState.balls[0].x;
                            this.gameState.trailY[this.gameState.trailLength] = this.gameState.balls[0].y;
                            ++this.gameState.level1Moves;
                        }

                        // Each placement puts villains[3] at villains[0]'s anchor plus 1.5 villain
                        // image widths (1.5 times width minus 10 from move 2 on) and at 1.3, 1.4
                        // or 1.2 times its anchor y, sized one image width by two image heights.
                        // Example: anchor (100, 50) and a 20 px image give (130, 65) at move 0.
                        if (this.gameState.level1Moves == 0) {
                            this.gameState.villains[3].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.3F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 3);
                        }

                        if (this.gameState.level1Moves == 1) {
                            this.gameState.villains[3].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.4F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 3);
                        }

                        if (this.gameState.level1Moves == 2) {
                            this.gameState.villains[3].setPosition(this.gameState.villains[0].anchorX + 1.5F * (this.gameState.villainImages[0].getWidth() - 10), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 3);
                        }

                        if (this.gameState.level1Moves >= 3) {
                            this.gameState.villains[3].setPosition(this.gameState.villains[0].anchorX + 1.5F * (this.gameState.villainImages[0].getWidth() - 10), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 3);
                        }
                    }
                }
            } else if (this.gameState.level == 2) {
                // Level 2 uses the same 31-update scheme, gated on villains[5] having one hit left
                // and villains[4] exactly 0. For moves 0, 1, 2 and 3 or more, villains[3] goes 1.6
                // then 1.5 widths from villains[0]'s anchor and to 1.2, 1.3, 1.2 and 1.4 times its
                // anchor y.
                if (this.gameState.villains[0].hitPoints <= 0 && this.gameState.villains[1].hitPoints <= 0 && this.gameState.villains[2].hitPoints <= 0 && this.gameState.villains[3].hitPoints <= 0 && this.gameState.villains[4].hitPoints == 0 && this.gameState.villains[5].hitPoints == 1) {
                    ++this.gameState.targetMoveTimer;
                    if (this.gameState.targetMoveTimer > 30) {
                        this.gameState.targetMoveTimer = 0;
                        if (this.gameState.balls[0].vx > 0.0F) {
                            ++this.gameState.trailLength;
                            this.gameState.trailX[this.gameState.trailLength] = this.gameState.balls[0].x;
                            this.gameState.trailY[this.gameState.trailLength] = this.gameState.balls[0].y;
                            ++this.gameState.level2Moves;
                        }

                        if (this.gameState.level2Moves == 0) {
                            this.gameState.villains[3].setPosition(this.gameState.villains[0].anchorX + 1.6F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 4);
                        }

                        if (this.gameState.level2Moves == 1) {
                            this.gameState.villains[3].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.3F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 4);
                        }

                        if (this.gameState.level2Moves == 2) {
                            this.gameState.villains[3].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 4);
                        }

                        if (this.gameState.level2Moves >= 3) {
                            this.gameState.villains[3].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.4F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 4);
                        }
                    }
                }
            } else if (this.gameState.level == 3) {
                // Level 3 waits for villains[6] at one hit and moves villains[5] 1.4 then 1.5
                // widths out, at 1.2, 1.2, 1.4 and 1.2 times the anchor y. Example: anchor (100,
                // 50), a 20 px image and move 2 give (130, 70).
                if (this.gameState.villains[0].hitPoints <= 0 && this.gameState.villains[1].hitPoints <= 0 && this.gameState.villains[2].hitPoints <= 0 && this.gameState.villains[3].hitPoints <= 0 && this.gameState.villains[4].hitPoints <= 0 && this.gameState.villains[5].hitPoints <= 0 && this.gameState.villains[6].hitPoints == 1) {
                    ++this.gameState.targetMoveTimer;
                    if (this.gameState.targetMoveTimer > 30) {
                        this.gameState.targetMoveTimer = 0;
                        if (this.gameState.balls[0].vx > 0.0F) {
                            ++this.gameState.trailLength;
                            this.gameState.trailX[this.gameState.trailLength] = this.gameState.balls[0].x;
                            this.gameState.trailY[this.gameState.trailLength] = this.gameState.balls[0].y;
                            ++this.gameState.level3Moves;
                        }

                        if (this.gameState.level3Moves == 0) {
                            this.gameState.villains[5].setPosition(this.gameState.villains[0].anchorX + 1.4F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 5);
                        }

                        if (this.gameState.level3Moves == 1) {
                            this.gameState.villains[5].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 5);
                        }

                        if (this.gameState.level3Moves == 2) {
                            this.gameState.villains[5].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.4F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 5);
                        }

                        if (this.gameState.level3Moves >= 3) {
                            this.gameState.villains[5].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 5);
                        }
                    }
                }
            } else if (this.gameState.level == 4) {
                // Level 4 waits for villains[7] at one hit and moves villains[6] 1.3, 1.4, 1.5 and
                // 1.5 widths out, at 1.2, 1.4, 1.2 and 1.1 times the anchor y.
                if (this.gameState.villains[0].hitPoints <= 0 && this.gameState.villains[1].hitPoints <= 0 && this.gameState.villains[2].hitPoints <= 0 && this.gameState.villains[3].hitPoints <= 0 && this.gameState.villains[4].hitPoints <= 0 && this.gameState.villains[5].hitPoints <= 0 && this.gameState.villains[6].hitPoints <= 0 && this.gameState.villains[7].hitPoints == 1) {
                    ++this.gameState.targetMoveTimer;
                    if (this.gameState.targetMoveTimer > 30) {
                        this.gameState.targetMoveTimer = 0;
                        if (this.gameState.balls[0].vx > 0.0F) {
                            ++this.gameState.trailLength;
                            this.gameState.trailX[this.gameState.trailLength] = this.gameState.balls[0].x;
                            this.gameState.trailY[this.gameState.trailLength] = this.gameState.balls[0].y;
                            ++this.gameState.level4Moves;
                        }

                        if (this.gameState.level4Moves == 0) {
                            this.gameState.villains[6].setPosition(this.gameState.villains[0].anchorX + 1.3F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 6);
                        }

                        if (this.gameState.level4Moves == 1) {
                            this.gameState.villains[6].setPosition(this.gameState.villains[0].anchorX + 1.4F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.4F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 6);
                        }

                        if (this.gameState.level4Moves == 2) {
                            this.gameState.villains[6].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 6);
                        }

                        if (this.gameState.level4Moves >= 3) {
                            this.gameState.villains[6].setPosition(this.gameState.villains[0].anchorX + 1.5F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.1F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 6);
                        }
                    }
                }
            } else if (this.gameState.level == 5 && this.gameState.villains[0].hitPoints <= 0 && this.gameState.villains[1].hitPoints <= 0 && this.gameState.villains[2].hitPoints <= 0 && this.gameState.villains[3].hitPoints <= 0 && this.gameState.villains[4].hitPoints <= 0 && this.gameState.villains[5].hitPoints <= 0 && this.gameState.villains[6].hitPoints <= 0 && this.gameState.villains[7].hitPoints <= 0 && this.gameState.villains[8].hitPoints == 1) {
                ++this.gameState.targetMoveTimer;
                if (this.gameState.targetMoveTimer > 30) {
                    this.gameState.targetMoveTimer = 0;
                    if (this.gameState.balls[0].vx > 0.0F) {
                        ++this.gameState.trailLength;
                        this.gameState.trailX[this.gameState.trailLength] = this.gameState.balls[0].x;
                        this.gameState.trailY[this.gameState.trailLength] = this.gameState.balls[0].y;
                        ++this.gameState.level5Moves;
                    }

                    if (this.gameState.level5Moves == 0) {
                        this.gameState.villains[7].setPosition(this.gameState.villains[0].anchorX + 0.04F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.3F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 7);
                    }

                    if (this.gameState.level5Moves == 1) {
                        this.gameState.villains[7].setPosition(this.gameState.villains[0].anchorX + 0.02F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 7);
                    }

                    if (this.gameState.level5Moves == 2) {
                        this.gameState.villains[7].setPosition(this.gameState.villains[0].anchorX + 0.01F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.2F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 7);
                    }

                    if (this.gameState.level5Moves >= 3) {
                        this.gameState.villains[7].setPosition(this.gameState.villains[0].anchorX + 0.25F * this.gameState.villainImages[0].getWidth(), this.gameState.villains[0].anchorY * 1.4F, this.gameState.villainImages[0].getWidth(), this.gameState.villainImages[0].getHeight() << 1, 7);
                    }
                }
            }
        }

        // frameCount counts updates. Every fourth update raises animTick, shotTicks, dropCounter
        // and delay. Every eighth raises delay once more, so delay gains 3 per 8 updates, and
        // slowCount rises when that second raise lands on a multiple of 4. Example: frameCount 8
        // takes delay from 1 to 2 and then 3.
        ++this.gameState.frameCount;
        if (this.gameState.frameCount % 4 == 0) {
            ++this.animTick;
            ++this.gameState.shotTicks;
            ++this.dropCounter;
            ++this.gameState.delay;
        }

        if (this.gameState.frameCount % 8 == 0) {
            ++this.gameState.delay;
            if (this.gameState.delay % 4 == 0) {
                ++this.gameState.slowCount;
            }
        }

        // While scrolling left, stop before scrollX would pass 128 - worldWidth. It is pinned 0.001
        // inside that bound so the strict "scrollX < 128 - worldWidth" tests below and in drawScene
        // see the far end as reached.
        if (this.gameState.scrollVelocity < 0.0F && this.gameState.scrollX + this.gameState.scrollVelocity < 128.0F - this.gameState.worldWidth) {
            this.gameState.scrollVelocity = 0.0F;
            this.gameState.scrollX = 128.0F - this.gameState.worldWidth - 0.001F;
        }

        // scrollX is the horizontal offset added to every world x when drawing, and scrollVelocity
        // is its per-update change, so this line pans the view.
        this.gameState.scrollX += this.gameState.scrollVelocity;
        // balls[0] is the shot in flight: x/y is its position and vx/vy is its
        // velocity per update. Position moves first, then the downward pull is added.
        this.gameState.balls[0].x += this.gameState.balls[0].vx;
        this.gameState.balls[0].y += this.gameState.balls[0].vy;
        // shotPower 0 means no pull at all. A release shorter than 20 px in handlePointer sets
        // shotPower to 0, and that shot flies in a straight line.
        if (this.gameState.shotPower != 0.0F) {
            this.gameState.balls[0].vy += 0.25F;
        }

        // While the shot moves right its positions are appended to trailX/trailY with trailLength
        // as the length. Any other direction empties the trail. Entries start at 1 because the
        // count is raised before the write; index 0 is the launch point set in fireShot.
        if (this.gameState.balls[0].vx > 0.0F) {
            ++this.gameState.trailLength;
            this.gameState.trailX[this.gameState.trailLength] = this.gameState.balls[0].x;
            this.gameState.trailY[this.gameState.trailLength] = this.gameState.balls[0].y;
        } else {
            this.gameState.trailLength = 0;
        }

        // Only the player's shot can hit villains: prepareEnemyShot sets enemyTurn to 1 and
        // resetProjectile clears it. Only villains with state 0 are still standing. Each villain's
        // box is its image half size minus 5, and the missile's half width minus 5 goes in as the
        // margin, so this is a box-against-box test.
        for (int i = 0; i < this.gameState.enemyCount - 1 && this.gameState.enemyTurn == 0; ++i) {
            if (this.gameState.villains[i].state == 0 && hitTest(this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y, (this.gameState.villainImages[0].getWidth() / 2) - 5.0F, (this.gameState.villainImages[0].getHeight() / 2) - 5.0F, this.gameState.balls[0].x + this.gameState.scrollX, this.gameState.balls[0].y, (this.gameState.missileImages[0].getWidth() / 2) - 5.0F)) {
                // Becomes 1 below if any villain still stands after this hit. At 0 it lets the
                // later all-down checks end the level.
                int remaining = 0;
                // On a hit the shot is parked at y -100 with no vertical speed. The state-12
                // check further down tests for exactly -100 to know no shot is in flight.
                this.gameState.hitX = this.gameState.villains[i].x + this.gameState.scrollX;
                this.gameState.villains[i].velocity = 0.0F;
                this.dropCounter = 0;
                this.gameState.balls[0].y = -100.0F;
                this.gameState.balls[0].vy = 0.0F;
                // Each hit takes one hit point. A villain left standing pays a bonus by
                // randomChoice: 0 gives 100, 1 gives 300 and 2 gives 500. A state-7 release sets
                // randomChoice to 0 or 1, and drawScene sets it to 2 while any villain is falling.
                --this.gameState.villains[i].hitPoints;
                if (this.gameState.villains[i].hitPoints > 0) {
                    switch (this.gameState.randomChoice) {
                        case 0: {
                            this.gameState.score += 100;
                            break;
                        }

                        case 1: {
                            this.gameState.score += 300;
                            break;
                        }

                        case 2: {
                            this.gameState.score += 500;
                            break;
                        }

                        default:
                            break;
                    }
                }

                // The kill bonus for level n is 10 when villainCount is already n or fewer,
                // otherwise 5. Example: level 3 with villainCount 4 gives 5. The state increment
                // then starts the 19-frame fall drawn in drawScene.
                if (this.gameState.villains[i].hitPoints <= 0) {
                    if (this.gameState.level == 1) {
                        if (this.gameState.villainCount <= 1) {
                            this.gameState.score += 10;
                        } else {
                            this.gameState.score += 5;
                        }
                    }

                    if (this.gameState.level == 2) {
                        if (this.gameState.villainCount <= 2) {
                            this.gameState.score += 10;
                        } else {
                            this.gameState.score += 5;
                        }
                    }

                    if (this.gameState.level == 3) {
                        if (this.gameState.villainCount <= 3) {
                            this.gameState.score += 10;
                        } else {
                            this.gameState.score += 5;
                        }
                    }

                    if (this.gameState.level == 4) {
                        if (this.gameState.villainCount <= 4) {
                            this.gameState.score += 10;
                        } else {
                            this.gameState.score += 5;
                        }
                    }

                    if (this.gameState.level == 5) {
                        if (this.gameState.villainCount <= 5) {
                            this.gameState.score += 10;
                        } else {
                            this.gameState.score += 5;
                        }
                    }

                    --this.gameState.villainCount;
                    ++this.gameState.villains[i].state;
                }

                // Scans from the top index down and makes the highest-index villain still standing
                // the next enemy shooter, so prepareEnemyShot fires from it. If none stands,
                // shooterIndex keeps its old value and remaining stays 0.
                for (int j = this.gameState.enemyCount - 1; j >= 0; --j) {
                    if (this.gameState.villains[j].state == 0) {
                        this.gameState.shooterIndex = j;
                        ++remaining;
                        break;
                    }
                }

                // The level is won when villainCount reaches 0. The high-score table is saved, the
                // stored unlock rises if the stored level is not above this one, and the view goes
                // to screen 13 below level 5 or to 16 at level 5. Every path in this hit block
                // ends with break, so one update handles at most one hit.
                if (this.gameState.villainCount <= 0) {
                    this.saveHighScores();
                    if (this.gameState.saveStore.readLevel() <= this.gameState.level) {
                        this.unlockNextLevel();
                        this.gameState.unlockedLevels = this.gameState.level;
                    }

                    if (this.gameState.level < 5) {
                        GameConfig.state = 13;
                        // unlockNextLevel writes only when level + 1 is above the stored value, so
                        // together with the call just above, the store changes at most once per
                        // win.
                        this.unlockNextLevel();
                        System.gc();
                        break;
                    }

                    GameConfig.state = 16;
                    System.gc();
                    break;
                }

                // These fall-back checks end the level the same way when no villain stands
                // (remaining 0) and the first 6, 7, 8 or 9 villains are all out of hit points,
                // whatever villainCount says.
                if (remaining == 0 && this.gameState.villains[0].hitPoints <= 0 && this.gameState.villains[1].hitPoints <= 0 && this.gameState.villains[2].hitPoints <= 0 && this.gameState.villains[3].hitPoints <= 0 && this.gameState.villains[4].hitPoints <= 0 && this.gameState.villains[5].hitPoints <= 0) {
                    this.saveHighScores();
                    if (this.gameState.saveStore.readLevel() <= this.gameState.level) {
                        this.unlockNextLevel();
                        this.gameState.unlockedLevels = this.gameState.level;
                    }

                    if (this.gameState.level < 5) {
                        GameConfig.state = 13;
                        this.unlockNextLevel();
                        System.gc();
                        break;
                    }

                    GameConfig.state = 16;
                    System.gc();
                    break;
                }

                if (remaining == 0 && this.gameState.villains[0].hitPoints <= 0 && this.gameState.villains[1].hitPoints <= 0 && this.gameState.villains[2].hitPoints <= 0 && this.gameState.villains[3].hitPoints <= 0 && this.gameState.villains[4].hitPoints <= 0 && this.gameState.villains[5].hitPoints <= 0 && this.gameState.villains[6].hitPoints <= 0) {
                    this.saveHighScores();
                    if (this.gameState.saveStore.readLevel() <= this.gameState.level) {
                        this.unlockNextLevel();
                        this.gameState.unlockedLevels = this.gameState.level;
                    }

                    if (this.gameState.level < 5) {
                        GameConfig.state = 13;
                        this.unlockNextLevel();
                        System.gc();
                        break;
                    }

                    GameConfig.state = 16;
                    System.gc();
                    break;
                }

                if (remaining == 0 && this.gameState.villains[0].hitPoints <= 0 && this.gameState.villains[1].hitPoints <= 0 && this.gameState.villains[2].hitPoints <= 0 && this.gameState.villains[3].hitPoints <= 0 && this.gameState.villains[4].hitPoints <= 0 && this.gameState.villains[5].hitPoints <= 0 && this.gameState.villains[6].hitPoints <= 0 && this.gameState.villains[7].hitPoints <= 0) {
                    this.saveHighScores();
                    if (this.gameState.saveStore.readLevel() <= this.gameState.level) {
                        this.unlockNextLevel();
                        this.gameState.unlockedLevels = this.gameState.level;
                    }

                    if (this.gameState.level < 5) {
                        GameConfig.state = 13;
                        this.unlockNextLevel();
                        System.gc();
                        break;
                    }

                    GameConfig.state = 16;
                    System.gc();
                    break;
                }

                if (remaining == 0 && this.gameState.villains[0].hitPoints <= 0 && this.gameState.villains[1].hitPoints <= 0 && this.gameState.villains[2].hitPoints <= 0 && this.gameState.villains[3].hitPoints <= 0 && this.gameState.villains[4].hitPoints <= 0 && this.gameState.villains[5].hitPoints <= 0 && this.gameState.villains[6].hitPoints <= 0 && this.gameState.villains[7].hitPoints <= 0 && this.gameState.villains[8].hitPoints <= 0) {
                    this.saveHighScores();
                    if (this.gameState.saveStore.readLevel() <= this.gameState.level) {
                        this.unlockNextLevel();
                        this.gameState.unlockedLevels = this.gameState.level;
                    }

                    if (this.gameState.level < 5) {
                        GameConfig.state = 13;
                        this.unlockNextLevel();
                        System.gc();
                        break;
                    }

                    GameConfig.state = 16;
                    System.gc();
                }
                break;
            }
        }

        // flightEndTimer counts updates since the last shot ended. drawScene starts the camera pan
        // when it reaches 4, i.e. four updates after the reset to 0 below.
        ++this.gameState.flightEndTimer;
        // A shot that falls below y 260 (not during the state-14 intro) hands the turn on.
        // followUp 1 means the player's shot ended and the enemy fires next; 2 means the
        // enemy's shot ended and the shot is reset for the player.
        if (this.gameState.balls[0].y > 260.0F && this.gameState.followUp == 0 && GameConfig.state != 14) {
            this.gameState.flightEndTimer = 0;
            if (this.gameState.enemyTurn == 0) {
                this.gameState.scrollVelocity = 0.0F;
                this.gameState.followUp = 1;
            } else {
                this.gameState.scrollVelocity = 0.0F;
                this.gameState.followUp = 2;
            }
        }

        // In play (state 7) a shot leaving through the top ends the same way.
        if (this.gameState.balls[0].y < -20.0F && this.gameState.followUp == 0 && GameConfig.state == 7) {
            this.gameState.flightEndTimer = 0;
            if (this.gameState.enemyTurn == 0) {
                this.gameState.scrollVelocity = 0.0F;
                this.gameState.followUp = 1;
            } else {
                this.gameState.scrollVelocity = 0.0F;
                this.gameState.followUp = 2;
            }
        }

        // The turn hand-over below runs only inside this block, i.e. once scrollX is past one of
        // its ends (below 128 - worldWidth or above 0). Panning stops there, except in the intro
        // state 14: the view waits at the enemy end, and play starts as state 7 once scrollX
        // passes 0 on the way back.
        if (this.gameState.scrollX < 128.0F - this.gameState.worldWidth || this.gameState.scrollX > 0.0F) {
            if (GameConfig.state == 14) {
                if (!(this.gameState.scrollX > 0.0F)) {
                    ++this.introWaitTimer;
                    // Intro pan of state 14: after 51 updates at the enemy end the view scrolls
                    // back. Jumping to 100 leaves the 50 to 100 window, so this fires once;
                    // nothing in this class lowers introWaitTimer again.
                    if (this.introWaitTimer > 50 && this.introWaitTimer < 100) {
                        this.introWaitTimer = 100;
                        this.gameState.scrollVelocity = GameConfig.scrollSpeed;
                    }
                } else {
                    GameConfig.state = 7;
                    this.gameState.scrollVelocity = 0.0F;
                }
            } else {
                this.gameState.scrollVelocity = 0.0F;
            }

            // Enemy turn: on the first counted update (followUpTimer 1) the shot is set up at the
            // villain. After 21 updates it is launched and the counter is cleared for the next
            // turn.
            if (this.gameState.followUp == 1) {
                ++this.gameState.followUpTimer;
                if (this.gameState.followUpTimer > 20) {
                    this.gameState.followUp = 0;
                    this.fireEnemyShot();
                    this.gameState.followUpTimer = 0;
                } else if (this.gameState.followUpTimer < 2) {
                    this.prepareEnemyShot();
                }
            } else if (this.gameState.followUp == 2) {
                this.gameState.followUp = 0;
                this.resetProjectile();
            }
        }

        // State 12: once no shot is in flight (y exactly -100) and no player unit is still
        // standing or falling (state below 20), the view pans toward the enemy side. drawScene
        // then switches to screen 5 at that end.
        if (GameConfig.state == 12 && this.gameState.scrollX > -100.0F && this.gameState.balls[0].y == -100.0F) {
            int falling = 0;

            for (int i = 0; i < this.gameState.playerCount; ++i) {
                if (this.gameState.playerSprites[i].state < 20) {
                    ++falling;
                    break;
                }
            }

            if (falling == 0) {
                this.gameState.scrollVelocity = -GameConfig.scrollSpeed;
            }
        }

        // In play, a shot left of world x 0 returns the turn to the player straight away, skipping
        // the enemy shot.
        if (this.gameState.balls[0].x < 0.0F && GameConfig.state == 7) {
            this.resetProjectile();
        }

        // State 12 stops panning once scrollX is above worldWidth.
        if (GameConfig.state == 12 && this.gameState.scrollX > this.gameState.worldWidth) {
            this.gameState.scrollVelocity = 0.0F;
        }

        // A shot more than 50 beyond worldWidth also hands the turn to the enemy, after 11 updates
        // instead of 21. The early return only skips the end of this method.
        if (this.gameState.balls[0].x > this.gameState.worldWidth + 50) {
            this.gameState.followUp = 3;
        }

        if (this.gameState.followUp == 3) {
            ++this.gameState.followUpTimer;
            if (this.gameState.followUpTimer > 10) {
                this.gameState.followUp = 0;
                this.fireEnemyShot();
                this.gameState.followUpTimer = 0;
                return;
            }

            // As with followUp 1, the shot is set up on the first counted update only.
            if (this.gameState.followUpTimer < 2) {
                this.prepareEnemyShot();
            }
        }
    }

    /**
     * Returns to the player's turn: firing false lets handlePointer accept aiming again, enemyTurn
     * 0 lets the next shot hit villains, and the shot is parked at (-100, -100) with no velocity.
     */
    private void resetProjectile() {
        this.gameState.firing = false;
        // scrollX 0 is the player end of the view, where the pan range in updateGame begins.
        this.gameState.scrollX = 0.0F;
        this.gameState.shotPower = 0.0F;
        this.gameState.scrollVelocity = 0.0F;
        this.gameState.enemyTurn = 0;
        this.gameState.balls[0].vy = 0.0F;
        this.gameState.balls[0].vx = 0.0F;
        this.gameState.balls[0].x = -100.0F;
        this.gameState.balls[0].y = -100.0F;
    }

    /**
     * Speed is the drag length divided by 12, split into x and y by the drag angle. Example: a
     * drag 120 px straight right gives vx 10 and vy 0. The same 0.25 pull from updateGame
     * bends it later.
     */
    final void fireShot(float targetX, float targetY, float originX, float originY) {
        float dx = targetX - originX;
        float dy = targetY - originY;
        float speed = (float) Math.sqrt(dx * dx + dy * dy) / 12.0F;
        double angle = Bird.angleTo(dy, dx);
        this.gameState.balls[0].vx = (float) (speed * Math.cos(angle));
        this.gameState.balls[0].vy = (float) (speed * Math.sin(angle));
        ++this.gameState.shotsFired;
        // The gun angle is held between 40 and 90 degrees before the muzzle is worked out.
        // handlePointer already keeps it within 75 to 88, so in play it is inside this range.
        if (this.gameState.playerSprites[this.gameState.activeIndex].angle >= 90.0F) {
            this.gameState.playerSprites[this.gameState.activeIndex].angle = 90.0F;
        }

        if (this.gameState.playerSprites[this.gameState.activeIndex].angle <= 40.0F) {
            this.gameState.playerSprites[this.gameState.activeIndex].angle = 40.0F;
        }

        // Gun pivot: the active unit's position plus its entry in GameConfig's per-unit offset
        // tables. This is the same point handlePointer stores as originX/originY.
        float gunX = this.gameState.playerSprites[this.gameState.activeIndex].x + GameConfig.playerGunOffsetX[this.gameState.activeIndex];
        float gunY = this.gameState.playerSprites[this.gameState.activeIndex].y + GameConfig.playerGunOffsetY[this.gameState.activeIndex];
        // Rotates the vector (30, 30) by angle + 42 degrees, which puts the muzzle about 42.4 px
        // from the gun pivot. Example: angle 90 gives 132 degrees, cos -0.669 and sin 0.743, so
        // offsetX is about -42.4 and offsetY about 2.2.
        float offsetX = (float) (30.0 * Math.cos(Math.toRadians(this.gameState.playerSprites[this.gameState.activeIndex].angle + 42.0F)) - 30.0 * Math.sin(Math.toRadians(this.gameState.playerSprites[this.gameState.activeIndex].angle + 42.0F)));
        float offsetY = (float) (30.0 * Math.cos(Math.toRadians(this.gameState.playerSprites[this.gameState.activeIndex].angle + 42.0F)) + 30.0 * Math.sin(Math.toRadians(this.gameState.playerSprites[this.gameState.activeIndex].angle + 42.0F)));
        // The shot starts at the muzzle, which is also the trail's first point; the y entry is
        // then raised by the lift below.
        this.gameState.trailX[0] = this.gameState.balls[0].x = gunX - offsetX;
        this.gameState.trailY[0] = this.gameState.balls[0].y = gunY - offsetY;
        // The lift is half the player image height plus a quarter of the gun image height, each
        // truncated by integer division. Example: 41 px and 22 px images give 20 + 5 = 25, so
        // trailY[0] sits 25 above the shot's start.
        float lift = this.gameState.playerImages[0].getHeight() / 2 + this.gameState.userGunImage.getHeight() / 4;
        this.gameState.trailY[0] = gunY - offsetY - lift;
        // The view pans opposite to the shot's horizontal speed so the shot stays on screen. A
        // zero followUp marks no turn change pending. fallStep -20 makes a unit hit later
        // first rise before it falls. dyingScale 0 makes drawScene start a falling villain at full
        // size.
        this.gameState.scrollVelocity = -this.gameState.balls[0].vx;
        this.gameState.followUp = 0;
        this.gameState.fallStep = -20;
        this.gameState.dyingScale = 0.0F;
    }

    /**
     * Fills aimDotX/aimDotY with a preview of the shot toward (targetX, targetY). The drag length
     * / 12, truncated, is both the dot count and the length of the first step, split by the drag
     * angle. Each later step adds 0.25 downward, the pull updateGame applies to a flying shot.
     * Example: a 120 px drag straight right gives 10 dots with step (10, 0.25), then (10, 0.5) and
     * so on. Without showHint the count is fixed at 15.
     */
    final void computeAimPath(float targetX, float targetY, float originX, float originY) {
        float dx = targetX - originX;
        float dy = targetY - originY;
        this.gameState.aimDotCount = (int) (Math.sqrt(dx * dx + dy * dy) / 12.0);
        double angle = Bird.angleTo(dy, dx);
        this.gameState.aimStepX = (float) (this.gameState.aimDotCount * Math.cos(angle));
        this.gameState.aimStepY = (float) (this.gameState.aimDotCount * Math.sin(angle));
        if (this.gameState.playerSprites[this.gameState.activeIndex].angle >= 90.0F) {
            this.gameState.playerSprites[this.gameState.activeIndex].angle = 90.0F;
        }

        if (this.gameState.playerSprites[this.gameState.activeIndex].angle <= 40.0F) {
            this.gameState.playerSprites[this.gameState.activeIndex].angle = 40.0F;
        }

        float gunX = this.gameState.playerSprites[this.gameState.activeIndex].x + GameConfig.playerGunOffsetX[this.gameState.activeIndex];
        float gunY = this.gameState.playerSprites[this.gameState.activeIndex].y + GameConfig.playerGunOffsetY[this.gameState.activeIndex];
        // The muzzle radius here is 25 where fireShot uses 30, so the first dot sits about 35 px
        // from the pivot instead of 42.
        float offsetX = (float) (25.0 * Math.cos(Math.toRadians(this.gameState.playerSprites[this.gameState.activeIndex].angle + 42.0F)) - 25.0 * Math.sin(Math.toRadians(this.gameState.playerSprites[this.gameState.activeIndex].angle + 42.0F)));
        float offsetY = (float) (25.0 * Math.cos(Math.toRadians(this.gameState.playerSprites[this.gameState.activeIndex].angle + 42.0F)) + 25.0 * Math.sin(Math.toRadians(this.gameState.playerSprites[this.gameState.activeIndex].angle + 42.0F)));
        float lift = this.gameState.playerImages[0].getHeight() / 2 + this.gameState.userGunImage.getHeight() / 4;
        this.gameState.aimDotX[0] = gunX - offsetX;
        this.gameState.aimDotY[0] = gunY - offsetY - lift;
        // The pull is added before the loop, so even the first step from the muzzle already bends
        // down by 0.25.
        this.gameState.aimStepY += 0.25F;
        if (!this.gameState.showHint) {
            this.gameState.aimDotCount = 15;
        }

        // Dot 0 is the muzzle, and dots 1 onward each add the current step. The arrays must hold
        // aimDotCount entries; a 600 px drag asks for 50.
        for (int i = 1; i < this.gameState.aimDotCount; ++i) {
            this.gameState.aimDotX[i] = this.gameState.aimDotX[i - 1] + this.gameState.aimStepX;
            this.gameState.aimDotY[i] = this.gameState.aimDotY[i - 1] + this.gameState.aimStepY;
            this.gameState.aimStepY += 0.25F;
        }
    }

    /**
     * Sets up the enemy shot without launching it: zero velocity, enemyTurn 1 so it cannot hit
     * villains, and a random angle of 158 to 165 degrees. The modulo keeps shooterIndex inside
     * the offset tables whatever their length. The muzzle offset rotates (10, 10) and lies about
     * 14 px from the villain.
     */
    private void prepareEnemyShot() {
        this.gameState.enemyTurn = 1;
        this.gameState.shotPower = 0.0F;
        this.gameState.balls[0].vx = 0.0F;
        this.gameState.balls[0].vy = 0.0F;
        this.hasAimed = false;
        this.gameState.villains[this.gameState.shooterIndex].angle = this.gameState.random.nextInt(8) + 158;
        float startX = this.gameState.villains[this.gameState.shooterIndex].x + GameConfig.enemyGunOffsetX[this.gameState.shooterIndex % GameConfig.enemyGunOffsetX.length];
        float startY = this.gameState.villains[this.gameState.shooterIndex].y + GameConfig.enemyGunOffsetY[this.gameState.shooterIndex % GameConfig.enemyGunOffsetY.length];
        // The rotation angle is 180 - angle - 35, so -20 to -13 degrees for angles 158 to 165.
        // Example: angle 160 gives -15 degrees, cos 0.966 and sin -0.259. offsetX is then about
        // 12.2 and offsetY about 7.1, so the shot starts that far left of and above the gun point.
        float offsetX = (float) (10.0 * Math.cos(Math.toRadians(180.0F - this.gameState.villains[this.gameState.shooterIndex].angle + -35.0F)) - 10.0 * Math.sin(Math.toRadians(180.0F - this.gameState.villains[this.gameState.shooterIndex].angle + -35.0F)));
        float offsetY = (float) (10.0 * Math.cos(Math.toRadians(180.0F - this.gameState.villains[this.gameState.shooterIndex].angle + -35.0F)) + 10.0 * Math.sin(Math.toRadians(180.0F - this.gameState.villains[this.gameState.shooterIndex].angle + -35.0F)));
        this.gameState.balls[0].x = startX - offsetX;
        this.gameState.balls[0].y = startY - offsetY;
        this.gameState.random.nextInt(this.gameState.missileImages[0].getWidth());
        this.rotation = 0.0F;
    }

    /**
     * Launches the shot set up by prepareEnemyShot from villains[shooterIndex] and clears
     * shotTicks. The view jumps to the enemy end and pans along with the shot. On the level-end
     * screens 13 and 16 the shot is parked instead, and the view pans back at scrollSpeed.
     */
    private void fireEnemyShot() {
        this.gameState.shotTicks = 0;
        // Each enemy shot is one step stronger than the last, up to maxEnemyShotSpeed. The
        // post-increment uses the old enemyShotSpeed for this shot.
        this.gameState.shotPower = this.gameState.enemyShotSpeed++;
        if (this.gameState.shotPower > this.gameState.maxEnemyShotSpeed) {
            this.gameState.shotPower = this.gameState.maxEnemyShotSpeed;
        }

        // With 180 - angle between 15 and 22 degrees the shot goes left and upward. Example:
        // power 10 at angle 160 gives vx about -9.4 and vy about -3.4.
        this.gameState.balls[0].vx = -((float) (this.gameState.shotPower * Math.cos(Math.toRadians(180.0F - this.gameState.villains[this.gameState.shooterIndex].angle))));
        this.gameState.balls[0].vy = -((float) (this.gameState.shotPower * Math.sin(Math.toRadians(180.0F - this.gameState.villains[this.gameState.shooterIndex].angle))));
        this.gameState.scrollVelocity = -this.gameState.balls[0].vx;
        // The view jumps straight to the enemy end, 128 - worldWidth, the far bound updateGame
        // clamps to.
        this.gameState.scrollX = 128.0F - this.gameState.worldWidth;
        // Screens 13 and 16 are set when a level is won, so no shot flies: it is parked at (-100,
        // -100), and scrollSpeed pans back toward the player end, where drawScene opens the next
        // popup.
        if (GameConfig.state == 13 || GameConfig.state == 16) {
            this.gameState.scrollVelocity = GameConfig.scrollSpeed;
            this.gameState.balls[0].x = -100.0F;
            this.gameState.balls[0].y = -100.0F;
            this.gameState.balls[0].vy = 0.0F;
            this.gameState.balls[0].vx = 0.0F;
        }

        this.gameState.fallStep = -20;
    }

    /**
     * Draws trail entries 0 to trailLength - 1 as dots, moved with the view by scrollX and shifted
     * by fixed offsets of -20 in x and -105 in y world units. The newest entry, at trailLength, is
     * not drawn.
     */
    private void drawTrail(Graphics graphics) {
        for (int i = 0; i < this.gameState.trailLength; ++i) {
            this.drawImageNormalized(graphics, this.gameState.dotImage, this.gameState.trailX[i] + this.gameState.scrollX - 20.0F, this.gameState.trailY[i] - 105.0F);
        }
    }

    /**
     * Draws aimDotCount preview dots with the trail's -20 x shift but -50 in y. Setting
     * aimDotCount to 0, as firing and touches outside the aim band do, hides the preview.
     */
    private void drawAimPath(Graphics graphics) {
        for (int i = 0; i < this.gameState.aimDotCount; ++i) {
            this.drawImageNormalized(graphics, this.gameState.dotImage, this.gameState.aimDotX[i] + this.gameState.scrollX - 20.0F, this.gameState.aimDotY[i] - 50.0F);
        }
    }

    /**
     * Draws one paint of the game screens. After the background fill it runs one updateGame step
     * unless paused. It then draws the tiled background, the HUD and countdown, the shot and
     * trail, the player units with the aim dots, and the villains of the current level. Next it
     * starts the delayed camera pan, draws the overlay for the current state, and in play the
     * sound and pause buttons. Because the step runs before any drawing, each paint shows the
     * state after its own update.
     */
    private void drawScene(Graphics graphics) {
        this.drawImageAt(graphics, this.gameState.menuImage, 0.0F, 0.0F);
        // The paused screen (state 4) freezes the game: nothing moves while it shows.
        if (GameConfig.state != 4) {
            this.updateGame();
        }

        // Lays tiles in pairs, one tile width apart, until i * tile width passes worldWidth.
        // Example: 100 px tiles with worldWidth 250 give i = 0, 1, 2, so six tiles.
        for (int i = 0; i * (float) this.gameState.backgroundImage.getWidth() <= this.gameState.worldWidth; ++i) {
            this.drawImageNormalized(graphics, this.gameState.backgroundImage, 64.0F + i * this.gameState.backgroundImage.getWidth() + this.gameState.scrollX, 80.0F);
            int tileX = (int) (64.0F + i * this.gameState.backgroundImage.getWidth() + this.gameState.scrollX);
            this.drawImageNormalized(graphics, this.gameState.backgroundImage, tileX + this.gameState.backgroundImage.getWidth(), 80.0F);
        }

        // On every play paint the background track is asked to play and the two result tracks to
        // stop. Further down, with sound off, all three are stopped again on the same paint.
        if (GameConfig.state == 7) {
            this.gameState.playBackgroundMusic();
            this.gameState.stopGameOverMusic();
            this.gameState.stopGameWonMusic();
            // handlePointer takes one aim or fire event (aimTaken) and one button release
            // (releaseTaken) per paint. While a shot is in flight both stay set, so input is
            // ignored until resetProjectile clears firing.
            if (!this.gameState.firing) {
                this.gameState.releaseTaken = false;
                this.gameState.aimTaken = false;
            }
        }

        // The HUD shows in play and in the intro (14), so the countdown already runs while the
        // intro pans.
        if (GameConfig.state == 7 || GameConfig.state == 14) {
            this.drawImageAt(graphics, this.gameState.score1Image, 0.0F, 0.9F);
            this.drawImageAt(graphics, this.gameState.scoreImage, -0.65F, 0.9F);
            this.drawText(graphics, new StringBuffer().append(this.gameState.score).toString(), 10, this.gameState.hudTextY);
            this.drawImageAt(graphics, this.gameState.levelImage, 0.72F, 0.9F);
            this.drawText(graphics, new StringBuffer().append(this.gameState.level).toString(), this.gameState.levelTextX, this.gameState.hudTextY);
            // Counted in paints, not time: timeFrames drops by one per paint, and every 60 paints
            // timeLeft drops by one. The pair is drawn as timeLeft:timeFrames.
            this.gameState.timeFrames--;
            if (this.gameState.timeFrames == 0) {
                this.gameState.timeLeft--;
                this.gameState.timeFrames = 60;
                if (this.gameState.timeFrames == 0) {
                    this.gameState.timeLeft--;
                }
            }

            // Game over is taken on the paint where timeLeft is 0 and timeFrames is 1, before the
            // display would read 0:0.
            if (this.gameState.timeLeft == 0 && this.gameState.timeFrames == 1) {
                GameConfig.state = 5;
            }

            // All branches draw the same timeLeft:timeFrames text with no zero padding, so 9 and 5
            // show as 9:5; drawText maps ':' to fontImages[10].
            if (this.gameState.timeLeft >= 10) {
                if (this.gameState.timeFrames >= 10) {
                    this.drawText(graphics, new StringBuffer().append(this.gameState.timeLeft).append(":").append(this.gameState.timeFrames).toString(), this.gameState.hudTextX, this.gameState.timeTextY);
                }

                if (this.gameState.timeLeft >= 10 && this.gameState.timeFrames >= 10) {
                    this.drawText(graphics, new StringBuffer().append(this.gameState.timeLeft).append(":").append(this.gameState.timeFrames).toString(), this.gameState.hudTextX, this.gameState.timeTextY);
                }

                if (this.gameState.timeFrames < 10) {
                    this.drawText(graphics, new StringBuffer().append(this.gameState.timeLeft).append(":").append(this.gameState.timeFrames).toString(), this.gameState.hudTextX, this.gameState.timeTextY);
                }
            } else {
                if (this.gameState.timeFrames >= 10) {
                    this.drawText(graphics, new StringBuffer().append(this.gameState.timeLeft).append(":").append(this.gameState.timeFrames).toString(), this.gameState.hudTextX, this.gameState.timeTextY);
                }

                if (this.gameState.timeFrames < 10) {
                    this.drawText(graphics, new StringBuffer().append(this.gameState.timeLeft).append(":").append(this.gameState.timeFrames).toString(), this.gameState.hudTextX, this.gameState.timeTextY);
                }
            }
        }

        // prepareEnemyShot clears hasAimed, and only a player aim sets it again, so the shot drawn
        // here is the player's.
        if (this.gameState.followUp == 0 && this.hasAimed) {
            this.drawImageNormalized(graphics, this.gameState.missileImages[0], this.gameState.balls[0].x + this.gameState.scrollX, this.gameState.balls[0].y + GameConfig.spriteOffset);
            this.drawTrail(graphics);
            this.rotation += 10.0F;
        }

        for (int i = 0; i < this.gameState.playerCount; ++i) {
            // state 0 is a standing player unit, drawn with frame playerSprites[0].imageIndex while
            // firing and playerSprites[1].imageIndex otherwise. States 1 to 19 are the fall: y
            // moves by fallStep, which grows by 3 each paint. Starting from -20 that is 20 up, then
            // 17, 14 and so on, until it turns downward.
            if (this.gameState.playerSprites[i].state == 0) {
                if (this.gameState.firing) {
                    this.drawImageNormalized(graphics, this.gameState.playerImages[this.gameState.playerSprites[0].imageIndex], this.gameState.playerSprites[i].x + this.gameState.scrollX - 7.0F, this.gameState.playerSprites[i].y + GameConfig.spriteOffset - 2.0F);
                } else {
                    this.drawImageNormalized(graphics, this.gameState.playerImages[this.gameState.playerSprites[1].imageIndex], this.gameState.playerSprites[i].x + this.gameState.scrollX - 7.0F, this.gameState.playerSprites[i].y + GameConfig.spriteOffset - 2.0F);
                }

                // drawAimPath is called inside the loop, once for each standing unit, and draws
                // the same dots each time.
                this.drawAimPath(graphics);
            } else if (this.gameState.playerSprites[i].state < 20) {
                // While a player unit falls, followUpTimer is held at 0, so a pending enemy shot
                // is not launched until the fall reaches state 20.
                this.gameState.followUpTimer = 0;
                ++this.gameState.playerSprites[i].state;
                this.gameState.playerSprites[i].y = this.gameState.playerSprites[i].y + this.gameState.fallStep;
                this.gameState.fallStep += 3;
                this.gameState.playerSprites[i].velocity -= 5.0F;
            }
        }

        // aimTimer only counts down once it is below 10. Aiming holds it at 10, and a release sets
        // it to 5, so it reaches 0 five paints later. A release fires only while aimTimer is above
        // 0, i.e. after an aim.
        if (this.gameState.aimTimer != 0) {
            if (this.gameState.aimTimer < 10) {
                --this.gameState.aimTimer;
            }
        }

        // Villains and their falls are skipped on the result screens 15, 16 and 6.
        if (GameConfig.state != 15 && GameConfig.state != 16 && GameConfig.state != 6) {
            // scaleImage divides by zero when an image shrinks to nothing
            try {
                // Each of the five blocks runs this step whatever the level, so enemyScale rises by
                // 0.1 per paint and villains grow into view. From 0 it would take 51 steps, about
                // 11 paints, to pass 1.02.
                if (this.gameState.enemyScale < 1.02F) {
                    this.gameState.enemyScale = this.gameState.enemyScale + 0.02F;
                }
                if (this.gameState.level == 1) {
                    // Only the loop for the current level draws anything: standing villains at
                    // enemyScale with their progress bar, and hit villains in their fall.
                    for (int i = 0; i < this.gameState.enemyCount - 1; ++i) {
                        if (this.gameState.villains[i].state == 0) {
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImages[this.gameState.villains[i].imageIndex], this.gameState.enemyScale, this.gameState.enemyScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                            // Level n fills progressBarImages[1] in steps of 4 / n image widths as
                            // villainCount drops, so the bar is four image widths at 0. Example:
                            // level 5 uses 0.8, 1.6, 2.4, 3.2 and 4.0.
                            if (this.gameState.villainCount <= 1) {
                                // The empty bar (progressBarImages[0]) appears under every
                                // standing villain once villainCount is at most the level number.
                                // The fill images are drawn over it as the count drops further.
                                this.drawImageNormalized(graphics, this.gameState.progressBarImages[0], this.gameState.villains[i].x + this.gameState.scrollX - 5.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 0) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 4.0, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 5.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                        } else if (this.gameState.villains[i].state < 20) {
                            this.gameState.randomChoice = 2;
                            this.gameState.followUpTimer = 0;
                            ++this.gameState.villains[i].state;
                            this.gameState.villains[i].y = this.gameState.villains[i].y + this.gameState.fallStep;
                            this.gameState.villains[i].velocity += 5.0F;
                            ++this.gameState.fallStep;
                            // dyingScale drops 0.02 per paint. From the 0 that fireShot sets, the
                            // first step gives -0.02, which the next test turns into 1.0. After
                            // that it runs 0.98, 0.96 and so on, so the image shrinks from full
                            // size.
                            if (this.gameState.dyingScale <= 1.0F) {
                                this.gameState.dyingScale = this.gameState.dyingScale - 0.02F;
                            }
                            if (this.gameState.dyingScale <= 0.0F) {
                                this.gameState.dyingScale = 1.0F;
                            }
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImagesAlt[this.gameState.villains[i].imageIndex], this.gameState.dyingScale, this.gameState.dyingScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                        }
                    }
                }
            } catch (ArithmeticException e) {
            }
            try {
                if (this.gameState.enemyScale < 1.02F) {
                    this.gameState.enemyScale = this.gameState.enemyScale + 0.02F;
                }
                // Level 2 repeats the level-1 block with its own bar: empty at 2 villains left,
                // then fills of 2 and 4 image widths with a -10 x shift.
                if (this.gameState.level == 2) {
                    for (int i = 0; i < this.gameState.enemyCount - 1; ++i) {
                        if (this.gameState.villains[i].state == 0) {
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImages[this.gameState.villains[i].imageIndex], this.gameState.enemyScale, this.gameState.enemyScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                            if (this.gameState.villainCount <= 2) {
                                this.drawImageNormalized(graphics, this.gameState.progressBarImages[0], this.gameState.villains[i].x + this.gameState.scrollX - 5.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 1) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 2.0, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 10.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 0) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 4.0, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 10.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                        } else if (this.gameState.villains[i].state < 20) {
                            this.gameState.randomChoice = 2;
                            this.gameState.followUpTimer = 0;
                            ++this.gameState.villains[i].state;
                            this.gameState.villains[i].y = this.gameState.villains[i].y + this.gameState.fallStep;
                            this.gameState.villains[i].velocity += 5.0F;
                            ++this.gameState.fallStep;
                            if (this.gameState.dyingScale <= 1.0F) {
                                this.gameState.dyingScale = this.gameState.dyingScale - 0.02F;
                            }
                            if (this.gameState.dyingScale <= 0.0F) {
                                this.gameState.dyingScale = 1.0F;
                            }
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImagesAlt[this.gameState.villains[i].imageIndex], this.gameState.dyingScale, this.gameState.dyingScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                        }
                    }
                }
            } catch (ArithmeticException e) {
            }
            try {
                if (this.gameState.enemyScale < 1.02F) {
                    this.gameState.enemyScale = this.gameState.enemyScale + 0.02F;
                }
                // Level 3: empty bar at 3 left, then fills of 1.5, 2.5 and 4 widths as the count
                // drops to 2, 1 and 0.
                if (this.gameState.level == 3) {
                    for (int i = 0; i < this.gameState.enemyCount - 1; ++i) {
                        if (this.gameState.villains[i].state == 0) {
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImages[this.gameState.villains[i].imageIndex], this.gameState.enemyScale, this.gameState.enemyScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                            if (this.gameState.villainCount <= 3) {
                                this.drawImageNormalized(graphics, this.gameState.progressBarImages[0], this.gameState.villains[i].x + this.gameState.scrollX - 5.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 2) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 1.5, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 13.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 1) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 2.5, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 10.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 0) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 4.0, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 5.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                        } else if (this.gameState.villains[i].state < 20) {
                            this.gameState.randomChoice = 2;
                            this.gameState.followUpTimer = 0;
                            ++this.gameState.villains[i].state;
                            this.gameState.villains[i].y = this.gameState.villains[i].y + this.gameState.fallStep;
                            this.gameState.villains[i].velocity += 5.0F;
                            ++this.gameState.fallStep;
                            if (this.gameState.dyingScale <= 1.0F) {
                                this.gameState.dyingScale = this.gameState.dyingScale - 0.02F;
                            }
                            if (this.gameState.dyingScale <= 0.0F) {
                                this.gameState.dyingScale = 1.0F;
                            }
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImagesAlt[this.gameState.villains[i].imageIndex], this.gameState.dyingScale, this.gameState.dyingScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                        }
                    }
                }
            } catch (ArithmeticException e) {
            }
            try {
                if (this.gameState.enemyScale < 1.02F) {
                    this.gameState.enemyScale = this.gameState.enemyScale + 0.02F;
                }
                // Level 4: empty bar at 4 left, then fills of 1, 2, 3 and 4 widths, each shifted a
                // little less to the left (-16 to -5).
                if (this.gameState.level == 4) {
                    for (int i = 0; i < this.gameState.enemyCount - 1; ++i) {
                        if (this.gameState.villains[i].state == 0) {
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImages[this.gameState.villains[i].imageIndex], this.gameState.enemyScale, this.gameState.enemyScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                            if (this.gameState.villainCount <= 4) {
                                this.drawImageNormalized(graphics, this.gameState.progressBarImages[0], this.gameState.villains[i].x + this.gameState.scrollX - 5.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 3) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 1.0, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 16.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 2) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 2.0, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 11.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 1) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 3.0, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 9.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 0) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 4.0, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 5.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                        } else if (this.gameState.villains[i].state < 20) {
                            this.gameState.randomChoice = 2;
                            this.gameState.followUpTimer = 0;
                            ++this.gameState.villains[i].state;
                            this.gameState.villains[i].y = this.gameState.villains[i].y + this.gameState.fallStep;
                            this.gameState.villains[i].velocity += 5.0F;
                            ++this.gameState.fallStep;
                            if (this.gameState.dyingScale <= 1.0F) {
                                this.gameState.dyingScale = this.gameState.dyingScale - 0.02F;
                            }
                            if (this.gameState.dyingScale <= 0.0F) {
                                this.gameState.dyingScale = 1.0F;
                            }
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImagesAlt[this.gameState.villains[i].imageIndex], this.gameState.dyingScale, this.gameState.dyingScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                        }
                    }
                }
            } catch (ArithmeticException e) {
            }
            try {
                if (this.gameState.enemyScale < 1.02F) {
                    this.gameState.enemyScale = this.gameState.enemyScale + 0.02F;
                }
                // Level 5: empty bar at 5 left, then fills of 0.8 to 4.0 widths in steps of 0.8.
                if (this.gameState.level == 5) {
                    for (int i = 0; i < this.gameState.enemyCount - 1; ++i) {
                        if (this.gameState.villains[i].state == 0) {
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImages[this.gameState.villains[i].imageIndex], this.gameState.enemyScale, this.gameState.enemyScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                            if (this.gameState.villainCount <= 5) {
                                this.drawImageNormalized(graphics, this.gameState.progressBarImages[0], this.gameState.villains[i].x + this.gameState.scrollX - 5.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 4) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 0.8, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 20.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 3) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 1.6, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 15.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 2) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 2.4, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 12.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 1) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 3.2, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 9.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                            if (this.gameState.villainCount <= 0) {
                                this.drawImageNormalized(graphics, scaleImage(this.gameState.progressBarImages[1], 4.0, 1.0), this.gameState.villains[i].x + this.gameState.scrollX - 5.0F, this.gameState.villains[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.4F);
                            }
                        } else if (this.gameState.villains[i].state < 20) {
                            this.gameState.randomChoice = 2;
                            this.gameState.followUpTimer = 0;
                            ++this.gameState.villains[i].state;
                            this.gameState.villains[i].y = this.gameState.villains[i].y + this.gameState.fallStep;
                            this.gameState.villains[i].velocity += 5.0F;
                            ++this.gameState.fallStep;
                            if (this.gameState.dyingScale <= 1.0F) {
                                this.gameState.dyingScale = this.gameState.dyingScale - 0.02F;
                            }
                            if (this.gameState.dyingScale <= 0.0F) {
                                // On level 5 the wrap below zero restarts at 0.98 instead of 1.0,
                                // so the first falling frame is already slightly reduced.
                                this.gameState.dyingScale = 0.98F;
                            }
                            this.drawImageNormalized(graphics, scaleImage(this.gameState.villainImagesAlt[this.gameState.villains[i].imageIndex], this.gameState.dyingScale, this.gameState.dyingScale), this.gameState.villains[i].x + this.gameState.scrollX, this.gameState.villains[i].y + GameConfig.spriteOffset);
                        }
                    }
                }
            } catch (ArithmeticException e) {
            }
        }

        // Four updates after a shot ends the camera starts panning, toward the enemy for its turn
        // or back to the player. Raising flightEndTimer to 5 makes this run once. On screens 13 and
        // 16 the call parks the shot and pans back instead.
        if (this.gameState.flightEndTimer == 4) {
            ++this.gameState.flightEndTimer;
            if (GameConfig.state != 13 && GameConfig.state != 16) {
                if (this.gameState.followUp == 1) {
                    this.gameState.scrollVelocity = -GameConfig.scrollSpeed;
                } else if (this.gameState.followUp == 2) {
                    this.gameState.scrollVelocity = GameConfig.scrollSpeed;
                }
            } else {
                this.fireEnemyShot();
            }
        }

        // Overlays by state, drawn on top of the scene. States 12, 13 and 16 draw nothing here and
        // only switch screens when the pan reaches its end.
        switch (GameConfig.state) {
            case 4: {
                this.drawPaused(graphics);
                break;
            }

            // Game-over (5) and final-win (6) popup: the animTick, animStep and frameCount
            // counters keep running, the matching music plays, and the buttons are drawn. Screen 5
            // has menu and retry, 6 only menu.
            case 5:
            case 6: {
                this.animTick++;
                if (this.animTick % 8 == 0) {
                    this.animStep++;
                }

                if (this.animStep % 8 == 0) {
                    this.gameState.frameCount++;
                }

                this.drawImageAt(graphics, this.gameState.popupBarImage, 0.0F, 0.0F);
                if (GameConfig.state == 5) {
                    this.gameState.playGameOverMusic();
                    this.gameState.stopBackgroundMusic();
                    this.gameState.stopGameWonMusic();
                    this.drawImageAt(graphics, this.gameState.gameOverImage, 0.0F, 0.0F);
                } else {
                    this.gameState.playGameWonMusic();
                    this.gameState.stopBackgroundMusic();
                    this.gameState.stopGameOverMusic();
                    this.drawImageAt(graphics, this.gameState.levelWinImage, 0.0F, 0.0F);
                }

                // Buttons are drawn at 0.8 times size at (-0.3, -0.37) and (0.3, -0.37), the
                // background first and then the label on it. handlePointer tests these same
                // points.
                this.drawImageScaled(graphics, this.gameState.unlockButtonImage, 0.8F, -0.3F, -0.37F);
                this.drawImageScaled(graphics, this.gameState.menuButtonImage, 0.8F, -0.3F, -0.37F);
                if (GameConfig.state == 5) {
                    this.drawImageScaled(graphics, this.gameState.unlockButtonImage, 0.8F, 0.3F, -0.37F);
                    this.drawImageScaled(graphics, this.gameState.retryButtonImage, 0.8F, 0.3F, -0.37F);
                }

                // A pressed button flashes: its alt background shows on even blinkTick, and its
                // label is redrawn at full size every paint. Retry (2) flashes only on screen 5.
                if (this.gameState.menuSelection == 1) {
                    this.blinkTick++;
                    if (this.blinkTick % 2 == 0) {
                        this.drawImageAt(graphics, this.gameState.unlockButtonAltImage, -0.3F, -0.37F);
                    }

                    this.drawImageAt(graphics, this.gameState.menuButtonImage, -0.3F, -0.37F);
                    break;
                }

                if (this.gameState.menuSelection == 2 && GameConfig.state == 5) {
                    this.blinkTick++;
                    if (this.blinkTick % 2 == 0) {
                        this.drawImageAt(graphics, this.gameState.unlockButtonAltImage, 0.3F, -0.37F);
                    }

                    this.drawImageAt(graphics, this.gameState.retryButtonImage, 0.3F, -0.37F);
                }
                break;
            }

            case 12: {
                // State 12 ends on the game-over screen once the pan reaches the enemy end.
                if (this.gameState.scrollX + this.gameState.scrollVelocity < 128.0F - this.gameState.worldWidth) {
                    GameConfig.state = 5;
                }
                break;
            }

            // Level won, and the view pans back. Once the next step would reach scrollX 0 or
            // beyond, 13 opens the level-complete popup (15) and 16 opens the final-win popup (6).
            case 13:
            case 16: {
                if (this.gameState.scrollX + this.gameState.scrollVelocity >= 0.0F) {
                    if (GameConfig.state == 13) {
                        GameConfig.state = 15;
                        break;
                    }
                    GameConfig.state = 6;
                }
                break;
            }

            case 15: {
                // Remembers the score plus the remaining timeLeft. Retry on screen 5 restores
                // this value.
                this.gameState.lastScore = this.gameState.score + this.gameState.timeLeft;
                this.animTick++;
                if (this.animTick % 8 == 0) {
                    this.animStep++;
                }

                if (this.animStep % 8 == 0) {
                    this.gameState.frameCount++;
                }

                this.drawImageAt(graphics, this.gameState.popupBarImage, 0.0F, 0.0F);
                this.drawImageAt(graphics, this.gameState.levelCompleteImage, 0.0F, 0.0F);
                this.gameState.playGameWonMusic();
                this.gameState.stopBackgroundMusic();
                this.gameState.stopGameOverMusic();
                // Both buttons are drawn, menu on the left and next level on the right, at the
                // points handlePointer tests for screen 15.
                this.drawImageScaled(graphics, this.gameState.unlockButtonImage, 0.8F, -0.3F, -0.37F);
                this.drawImageScaled(graphics, this.gameState.menuButtonImage, 0.8F, -0.3F, -0.37F);
                this.drawImageScaled(graphics, this.gameState.unlockButtonImage, 0.8F, 0.3F, -0.37F);
                this.drawImageScaled(graphics, this.gameState.nextLevelButtonImage, 0.8F, 0.3F, -0.37F);
                // menuSelection 1 is the menu button and 3 the next-level button, matching the
                // values handlePointer sets on screen 15.
                switch (this.gameState.menuSelection) {
                    case 1: {
                        this.blinkTick++;
                        if (this.blinkTick % 2 == 0) {
                            this.drawImageAt(graphics, this.gameState.unlockButtonAltImage, -0.3F, -0.37F);
                        }

                        this.drawImageAt(graphics, this.gameState.menuButtonImage, -0.3F, -0.37F);
                        break;
                    }

                    case 3: {
                        this.blinkTick++;
                        if (this.blinkTick % 2 == 0) {
                            this.drawImageAt(graphics, this.gameState.unlockButtonAltImage, 0.3F, -0.37F);
                        }

                        this.drawImageAt(graphics, this.gameState.nextLevelButtonImage, 0.3F, -0.37F);
                        break;
                    }

                    default: {
                        break;
                    }
                }
                break;
            }

            default:
                break;
        }

        // In-play buttons: sound at (-0.2, -0.8) and pause at (0.2, -0.8). menuSelection 1 or 2,
        // set on press, draws that button 1.2 times larger.
        if (GameConfig.state == 7) {
            this.drawImageAt(graphics, this.gameState.unlockButtonImage, -0.2F, -0.8F);
            if (!GameConfig.soundOn) {
                this.gameState.stopBackgroundMusic();
                this.gameState.stopGameOverMusic();
                this.gameState.stopGameWonMusic();
            }

            // soundImages[0] shows while sound is on and [1] while it is off.
            this.drawImageAt(graphics, this.gameState.soundImages[GameConfig.soundOn ? 0 : 1], -0.2F, -0.8F);
            this.drawImageAt(graphics, this.gameState.unlockButtonImage, 0.2F, -0.8F);
            this.drawImageAt(graphics, this.gameState.pauseImage, 0.2F, -0.8F);
            switch (this.gameState.menuSelection) {
                case 1: {
                    this.drawImageScaled(graphics, this.gameState.unlockButtonAltImage, 1.2F, -0.2F, -0.8F);
                    this.drawImageScaled(graphics, this.gameState.soundImages[GameConfig.soundOn ? 0 : 1], 1.2F, -0.2F, -0.8F);
                    return;
                }

                case 2: {
                    this.drawImageScaled(graphics, this.gameState.unlockButtonAltImage, 1.2F, 0.2F, -0.8F);
                    this.drawImageScaled(graphics, this.gameState.pauseImage, 1.2F, 0.2F, -0.8F);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * Handles one pointer event for the current screen and returns true on every path. action 1 is
     * a press that marks a button in menuSelection, and action 2 is a release that acts. In play,
     * action 3 is handled like 1 for aiming. Points are canvas pixels, tested with hitTest against
     * button centres from toScreenX/toScreenY, and the effects show on the next paint.
     */
    public final boolean handlePointer(int action, int x, int y) {
        switch (GameConfig.state) {
            case 1: {
                // The main menu's press and release handling lives in gameState.handleMenuPointer.
                this.gameState.handleMenuPointer(action, x, y);
                break;
            }

            case 2:
            case 10:
            case 11: {
                if (action == 1) {
                    this.gameState.menuSelection = 0;
                    // This back-button box passes the full image size as half sizes, so the box is
                    // twice the button's size each way, plus the 0.05 margin.
                    if (hitTest(this.toScreenX(0.88F), this.toScreenY(-0.8F), this.gameState.backImage.getWidth(), this.gameState.backImage.getHeight(), x, y, 0.05F)) {
                        this.gameState.menuSelection = 100;
                    }
                }

                if (action == 2) {
                    if (hitTest(this.toScreenX(0.88F), this.toScreenY(-0.8F), this.gameState.backImage.getWidth(), this.gameState.backImage.getHeight(), x, y, 0.05F)) {
                        // Back from high scores returns to the main menu; back from help or about
                        // returns to the submenu 17.
                        if (GameConfig.state == 11) {
                            GameConfig.state = 1;
                        } else {
                            GameConfig.state = 17;
                        }
                    }

                    this.gameState.menuSelection = 0;
                }
                break;
            }

            case 3: {
                // Read once per event. The release below starts level i + 1 only if unlocked >= i
                // + 1.
                int unlocked = this.gameState.saveStore.readLevel();
                if (action == 1) {
                    this.gameState.menuSelection = 0;
                    if (hitTest(this.toScreenX(0.88F), this.toScreenY(-0.8F), this.gameState.backImage.getWidth(), this.gameState.backImage.getHeight(), x, y, 0.05F)) {
                        this.gameState.menuSelection = 100;
                    }

                    // Pressing any tile, locked or not, selects it; only the release checks the
                    // lock.
                    for (int i = 0; i < 5; ++i) {
                        if (hitTest(this.toScreenX(-0.75F + i % 5 * 0.36F), this.toScreenY(i < 5 ? 0.4F : -0.5F), this.gameState.unlockImage.getWidth() / 2, this.gameState.unlockImage.getHeight() / 2, x, y, 0.05F)) {
                            this.gameState.menuSelection = i + 1;
                            this.selectedIndex = i;
                        }
                    }
                }

                if (action == 2) {
                    if (hitTest(this.toScreenX(0.88F), this.toScreenY(-0.8F), this.gameState.backImage.getWidth(), this.gameState.backImage.getHeight(), x, y, 0.05F)) {
                        GameConfig.state = 1;
                        this.gameState.level1Moves = 0;
                    }

                    for (int i = 0; i < 5; ++i) {
                        if (hitTest(this.toScreenX(-0.75F + i % 5 * 0.36F), this.toScreenY(i < 5 ? 0.4F : -0.5F), this.gameState.unlockImage.getWidth() / 2, this.gameState.unlockImage.getHeight() / 2, x, y, 0.05F) && unlocked >= i + 1) {
                            // Starting a level: resetLevel runs after the level number is set, and
                            // the intro (14) follows. score and lastScore go to 0 for a fresh
                            // game. scoreIndex points at the last high-score slot, where
                            // saveHighScores puts this game's score.
                            this.gameState.level = i + 1;
                            this.gameState.resetLevel();
                            GameConfig.state = 14;
                            this.gameState.score = 0;
                            this.gameState.lastScore = 0;
                            this.gameState.scoreIndex = this.gameState.bestScores.length - 1;
                            // The new level starts with the state-14 intro pan at
                            // introScrollSpeed.
                            this.gameState.scrollVelocity = -GameConfig.introScrollSpeed;
                        }
                    }

                    this.gameState.menuSelection = 0;
                    // selectedIndex 100 matches no tile, so the blink stops after any release.
                    this.selectedIndex = 100;
                }
                break;
            }

            // Pause popup: the press marks menu (1) or play (2). The release acts on the marked
            // button wherever it lands, going to level select (3) or back to play (7).
            case 4: {
                if (action == 1) {
                    this.gameState.menuSelection = 0;
                    if (hitTest(this.toScreenX(-0.3F), this.toScreenY(-0.37F), this.gameState.menuButtonImage.getWidth() / 2, this.gameState.menuButtonImage.getHeight() / 2, x, y, 0.05F)) {
                        this.gameState.menuSelection = 1;
                    }

                    if (hitTest(this.toScreenX(0.3F), this.toScreenY(-0.37F), this.gameState.playButtonImage.getWidth() / 2, this.gameState.playButtonImage.getHeight() / 2, x, y, 0.05F)) {
                        this.gameState.menuSelection = 2;
                    }
                }

                if (action == 2) {
                    if (this.gameState.menuSelection == 1) {
                        GameConfig.state = 3;
                    } else if (this.gameState.menuSelection == 2) {
                        GameConfig.state = 7;
                    }

                    this.gameState.menuSelection = 0;
                }
                break;
            }

            // Result popups: unlike the pause popup, the release acts only where it lands. The
            // left button leads to the main menu and, on screen 5, the right one retries the
            // level. Both boxes use backImage's half size.
            case 5:
            case 6: {
                if (action == 1) {
                    this.gameState.menuSelection = 0;
                    if (hitTest(this.toScreenX(-0.3F), this.toScreenY(-0.37F), this.gameState.backImage.getWidth() / 2, this.gameState.backImage.getHeight() / 2, x, y, 0.05F)) {
                        this.gameState.menuSelection = 1;
                    }

                    if (GameConfig.state == 5 && hitTest(this.toScreenX(0.3F), this.toScreenY(-0.37F), this.gameState.backImage.getWidth() / 2, this.gameState.backImage.getHeight() / 2, x, y, 0.05F)) {
                        this.gameState.menuSelection = 2;
                    }
                }

                if (action == 2) {
                    if (hitTest(this.toScreenX(-0.3F), this.toScreenY(-0.37F), this.gameState.backImage.getWidth() / 2, this.gameState.backImage.getHeight() / 2, x, y, 0.05F)) {
                        // The state is already 1 when the retry test below runs, so one release
                        // cannot do both.
                        GameConfig.state = 1;
                        this.gameState.resetLevel();
                        this.gameState.aimTimer = 0;
                    }

                    if (GameConfig.state == 5 && hitTest(this.toScreenX(0.3F), this.toScreenY(-0.37F), this.gameState.backImage.getWidth() / 2, this.gameState.backImage.getHeight() / 2, x, y, 0.05F)) {
                        // score ends as lastScore, last set on the level-complete screen or to 0
                        // when the game started, so points from the failed attempt are dropped.
                        this.gameState.score = this.gameState.score - this.gameState.timeLeft;
                        this.gameState.resetLevel();
                        this.gameState.score = this.gameState.lastScore;
                        this.gameState.aimTimer = 0;
                        GameConfig.state = 14;
                    }

                    this.gameState.menuSelection = 0;
                }
                break;
            }

            case 7: {
                // Any play event turns on showHint, so computeAimPath uses the drag length for the
                // dot count.
                this.gameState.showHint = true;
                this.touchX = x;
                // Touch y is moved into world y by the same GameConfig.spriteOffset that drawScene
                // adds when drawing units.
                this.touchY = y - GameConfig.spriteOffset;
                // Refreshed on every play event from the active unit, so aiming and firing always
                // use its current gun pivot.
                this.originX = this.gameState.playerSprites[this.gameState.activeIndex].x + GameConfig.playerGunOffsetX[this.gameState.activeIndex];
                this.originY = this.gameState.playerSprites[this.gameState.activeIndex].y + GameConfig.playerGunOffsetY[this.gameState.activeIndex];
                if (action == 1) {
                    this.gameState.menuSelection = 0;
                    if (hitTest(this.toScreenX(-0.2F), this.toScreenY(-0.8F), this.gameState.soundImages[0].getWidth() / 2, this.gameState.soundImages[0].getHeight() / 2, x, y, 0.05F)) {
                        this.gameState.menuSelection = 1;
                    }

                    if (hitTest(this.toScreenX(0.2F), this.toScreenY(-0.8F), this.gameState.soundImages[0].getWidth() / 2, this.gameState.soundImages[0].getHeight() / 2, x, y, 0.05F)) {
                        this.gameState.menuSelection = 2;
                    }
                }

                // A release acts on the marked button at most once per paint; releaseTaken is
                // cleared by drawScene while no shot flies. Each such release also rerolls
                // randomChoice to 0 or 1 for the next non-fatal hit bonus.
                if (action == 2 && !this.gameState.releaseTaken) {
                    this.gameState.randomChoice = this.gameState.random.nextInt(2);
                    switch (this.gameState.menuSelection) {
                        case 1: {
                            GameConfig.soundOn = !GameConfig.soundOn;
                            break;
                        }

                        case 2: {
                            // Pausing saves the high-score table, then switches to screen 4 and
                            // stops all three tracks.
                            this.saveHighScores();
                            GameConfig.state = 4;
                            this.gameState.stopBackgroundMusic();
                            this.gameState.stopGameOverMusic();
                            this.gameState.stopGameWonMusic();
                            break;
                        }

                        default:
                            break;
                    }

                    this.gameState.menuSelection = 0;
                    this.gameState.releaseTaken = true;
                }

                // Only touches with y from 81 to 396 aim or fire. Any other touch hides the aim
                // dots by zeroing aimDotCount.
                if (y < 397 && y > 80) {
                    if (!this.gameState.aimTaken) {
                        switch (action) {
                            case 1:
                            case 3: {
                                if (!this.gameState.firing) {
                                    this.gameState.aimTimer = 10;
                                    this.hasAimed = true;
                                    // Bird.angleTo is given (dx, dy) here, not (dy, dx) as in
                                    // fireShot. The result is folded and then held between 75 and
                                    // 88 degrees.
                                    this.gameState.playerSprites[this.gameState.activeIndex].angle = (float) Bird.angleTo(this.touchX - this.originX, this.touchY - this.originY);
                                    this.gameState.playerSprites[this.gameState.activeIndex].angle = (float) Math.toDegrees(this.gameState.playerSprites[this.gameState.activeIndex].angle);
                                    // Example: an angle of 100 degrees folds to |100 - 180| = 80
                                    // and stays. An angle of -100 folds to -(-100 + 180) = -80 and
                                    // is raised to 75.
                                    if (this.gameState.playerSprites[this.gameState.activeIndex].angle >= 0.0F) {
                                        this.gameState.playerSprites[this.gameState.activeIndex].angle = Math.abs(this.gameState.playerSprites[this.gameState.activeIndex].angle - 180.0F);
                                    } else {
                                        this.gameState.playerSprites[this.gameState.activeIndex].angle = -(this.gameState.playerSprites[this.gameState.activeIndex].angle + 180.0F);
                                    }

                                    if (this.gameState.playerSprites[this.gameState.activeIndex].angle >= 88.0F) {
                                        this.gameState.playerSprites[this.gameState.activeIndex].angle = 88.0F;
                                    }

                                    if (this.gameState.playerSprites[this.gameState.activeIndex].angle <= 75.0F) {
                                        this.gameState.playerSprites[this.gameState.activeIndex].angle = 75.0F;
                                    }

                                    // The dot preview is rebuilt from the touch point and the gun
                                    // pivot on each aim event.
                                    this.computeAimPath(this.touchX, this.touchY, this.originX, this.originY);
                                }
                                break;
                            }

                            case 2: {
                                if (!this.gameState.firing && this.gameState.aimTimer > 0) {
                                    // shotPower is the drag length / 20 truncated. Example: a 150
                                    // px drag gives 7. Below 20 px it is 0 and updateGame applies
                                    // no pull.
                                    int distance = (int) Math.sqrt((this.touchX - this.originX) * (this.touchX - this.originX) + (this.touchY - this.originY) * (this.touchY - this.originY));
                                    this.gameState.shotPower = distance / 20;
                                    this.gameState.firing = true;
                                    this.fireShot(this.touchX, this.touchY, this.originX, this.originY);
                                    this.gameState.aimTimer = 5;
                                    this.gameState.shotTicks = 0;
                                    // aimDotCount 0 removes the preview once the shot is away.
                                    this.gameState.aimDotCount = 0;
                                }

                                this.gameState.menuSelection = 0;
                                break;
                            }

                            default:
                                break;
                        }

                        // The aim slot is used up even when nothing happened, e.g. a press while a
                        // shot flies, so later aim events in the same paint are ignored.
                        this.gameState.aimTaken = true;
                    }
                    break;
                }

                this.gameState.aimDotCount = 0;
                break;
            }

            // Level-complete popup: the press marks menu (1) or next level (3), and the release
            // acts on that mark.
            case 15: {
                if (action == 1) {
                    this.gameState.menuSelection = 0;
                    if (hitTest(this.toScreenX(-0.3F), this.toScreenY(-0.37F), this.gameState.menuButtonImage.getWidth() / 2, this.gameState.menuButtonImage.getHeight() / 2, x, y, 0.05F)) {
                        this.gameState.menuSelection = 1;
                    }

                    if (hitTest(this.toScreenX(0.3F), this.toScreenY(-0.37F), this.gameState.nextLevelButtonImage.getWidth() / 2, this.gameState.menuButtonImage.getHeight() / 2, x, y, 0.05F)) {
                        this.gameState.menuSelection = 3;
                        // On press the remaining timeLeft is multiplied by 5. On release it is
                        // added to score before the next level.
                        this.gameState.timeLeft *= 5;
                    }
                }

                if (action == 2) {
                    switch (this.gameState.menuSelection) {
                        case 1:
                            GameConfig.state = 3;
                            break;
                        case 3:
                            // After level 5 the next-level button does nothing. Otherwise the
                            // level rises, the boosted timeLeft is added to score, resetLevel
                            // prepares the new level and the intro (14) starts.
                            if (this.gameState.level < 5) {
                                ++this.gameState.level;
                                this.gameState.score = this.gameState.score + this.gameState.timeLeft;
                                this.gameState.resetLevel();
                                GameConfig.state = 14;
                            }
                            break;
                        default:
                            break;
                    }

                    this.gameState.menuSelection = 0;
                }
                break;
            }

            // Submenu 17: both item boxes use newGameImages[0]'s half sizes. The release opens
            // help (2), about (10) or the main menu (1) according to the mark.
            case 17: {
                float halfWidth = this.gameState.newGameImages[0].getWidth() / 2;
                float halfHeight = this.gameState.newGameImages[0].getHeight() / 2;
                if (action == 1) {
                    if (hitTest(this.toScreenX(0.0F), this.toScreenY(0.2F), halfWidth, halfHeight, x, y, 0.05F)) {
                        this.gameState.menuSelection = 1;
                    }

                    if (hitTest(this.toScreenX(0.0F), this.toScreenY(-0.1F), halfWidth, halfHeight, x, y, 0.05F)) {
                        this.gameState.menuSelection = 2;
                    }

                    if (hitTest(this.toScreenX(0.88F), this.toScreenY(-0.8F), this.gameState.backImage.getWidth(), this.gameState.backImage.getHeight(), x, y, 0.05F)) {
                        this.gameState.menuSelection = 100;
                    }
                }

                if (action == 2) {
                    switch (this.gameState.menuSelection) {
                        case 1:
                            GameConfig.state = 2;
                            break;
                        case 2:
                            GameConfig.state = 10;
                            break;
                        case 100:
                            GameConfig.state = 1;
                            break;
                        default:
                            break;
                    }
                }
                break;
            }

            default:
                break;
        }

        return true;
    }

    /**
     * Pause overlay, drawn over the frozen scene. It uses the same counters and button layout as
     * the result popups, with menu on the left and play on the right, and the pressed button
     * flashes.
     */
    private void drawPaused(Graphics graphics) {
        ++this.animTick;
        if (this.animTick % 8 == 0) {
            this.animStep++;
        }

        if (this.animStep % 8 == 0) {
            this.gameState.frameCount++;
        }

        this.drawImageAt(graphics, this.gameState.popupBarImage, 0.0F, 0.0F);
        this.drawImageAt(graphics, this.gameState.pausedImage, 0.0F, 0.0F);
        this.drawImageScaled(graphics, this.gameState.unlockButtonImage, 0.8F, -0.3F, -0.37F);
        this.drawImageScaled(graphics, this.gameState.menuButtonImage, 0.8F, -0.3F, -0.37F);
        this.drawImageScaled(graphics, this.gameState.unlockButtonImage, 0.8F, 0.3F, -0.37F);
        this.drawImageScaled(graphics, this.gameState.playButtonImage, 0.8F, 0.3F, -0.37F);
        if (this.gameState.menuSelection == 1) {
            this.blinkTick++;
            if (this.blinkTick % 2 == 0) {
                this.drawImageAt(graphics, this.gameState.unlockButtonAltImage, -0.3F, -0.37F);
            }

            this.drawImageAt(graphics, this.gameState.menuButtonImage, -0.3F, -0.37F);
            return;
        }

        if (this.gameState.menuSelection == 2) {
            this.blinkTick++;
            if (this.blinkTick % 2 == 0) {
                this.drawImageAt(graphics, this.gameState.unlockButtonAltImage, 0.3F, -0.37F);
            }

            this.drawImageAt(graphics, this.gameState.playButtonImage, 0.3F, -0.37F);
        }
    }

    /**
     * Stores level + 1 as the unlock when it is above the stored one, then copies the stored value
     * into unlockedLevels. Example: finishing level 2 with 2 stored writes the text "3" to record
     * 1 of levelStore; with 4 stored, nothing is written.
     */
    private void unlockNextLevel() {
        this.savedLevel = this.gameState.level;
        this.savedLevel++;
        if (this.savedLevel > this.gameState.saveStore.readLevel()) {
            // Saved as decimal digit text. Errors from setRecord are caught and dropped, and
            // unlockedLevels is read back from the store either way.
            byte[] bytes = new StringBuffer().append(this.savedLevel).toString().getBytes();

            try {
                this.gameState.saveStore.levelStore.setRecord(1, bytes, 0, bytes.length);
            } catch (Exception e) {
            }
        }

        this.gameState.unlockedLevels = this.gameState.saveStore.readLevel();
    }

    /**
     * The current score replaces the slot at scoreIndex if it beats it. A game starts with
     * scoreIndex on the last slot, and scoreIndex follows the game's score through the bubble
     * sort, which orders the table high to low, so one game keeps one slot. Example: {50, 30, 0}
     * with scoreIndex 2 and score 40 becomes {50, 40, 30}, and scoreIndex moves to 1.
     */
    public final void saveHighScores() {
        if (this.gameState.score > this.gameState.bestScores[this.gameState.scoreIndex]) {
            this.gameState.bestScores[this.gameState.scoreIndex] = this.gameState.score;
        }

        // Bubble sort by descending score: length passes, each swapping neighbours where the lower
        // slot holds more, which is enough to order any table.
        for (int i = 0; i < this.gameState.bestScores.length; ++i) {
            for (int j = 0; j < this.gameState.bestScores.length - 1; ++j) {
                if (this.gameState.bestScores[j + 1] > this.gameState.bestScores[j]) {
                    int swap = this.gameState.bestScores[j + 1];
                    this.gameState.bestScores[j + 1] = this.gameState.bestScores[j];
                    this.gameState.bestScores[j] = swap;
                    if (this.gameState.scoreIndex == j + 1) {
                        this.gameState.scoreIndex = j;
                    }
                }
            }
        }

        // Each slot i is written to record i + 1 of scoreStore as a 4-byte big-endian int from
        // DataOutputStream. An error on one slot is dropped, and the loop goes on with the next.
        for (int i = 0; i < this.gameState.bestScores.length; ++i) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(stream);
                dataStream.writeInt(this.gameState.bestScores[i]);
                dataStream.flush();
                byte[] bytes = stream.toByteArray();
                this.gameState.saveStore.scoreStore.setRecord(i + 1, bytes, 0, bytes.length);
                stream.reset();
                stream.close();
                dataStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Box test around the centre (ax, ay): true when (bx, by) lies within aHalfWidth and
     * aHalfHeight, widened by margin on each axis, edges included. Example: a at (100, 50) with
     * half sizes 20 and 10 and margin 5 contains (124, 60) but not (126, 60).
     */
    static boolean hitTest(float ax, float ay, float aHalfWidth, float aHalfHeight, float bx, float by, float margin) {
        return Math.abs(bx - ax) <= aHalfWidth + margin && Math.abs(by - ay) <= aHalfHeight + margin;
    }

    /**
     * Maps normalized x, -1 to 1, onto 0 to screenWidth, truncating toward zero. Example: 0.88 on
     * a 240 px canvas gives 1.88 * 120 = 225.
     */
    final int toScreenX(float normX) {
        return (int) ((normX + 1.0F) * gameState.screenWidth / 2.0F);
    }

    /**
     * Maps normalized y, 1 at the top to -1 at the bottom, onto 0 to screenHeight. Example: -0.8
     * on a 320 px canvas gives 1.8 * 160 = 288.
     */
    final int toScreenY(float normY) {
        return (int) ((1.0F - normY) * gameState.screenHeight / 2.0F);
    }

    /**
     * Draws text from per-glyph images, left to right from (x, y) with anchor 0, which MIDP treats
     * as top-left. Characters '0' to '9' use fontImages[0] to [9] and ':' uses fontImages[10]. Any
     * other character is skipped but still takes its slot, and each slot is fontImages[0]'s width.
     */
    private void drawText(Graphics graphics, String text, int x, int y) {
        for (int i = 0; i < text.length(); ++i) {
            int digit = text.charAt(i);
            digit -= 48;
            if (digit >= 0 && digit < 11) {
                graphics.drawImage(gameState.fontImages[digit], x + i * gameState.fontImages[0].getWidth(), y, 0);
            }
        }
    }

    /**
     * Draws the digits of number from a ten-glyph strip, with the first glyph centred at (x, y).
     * The strip depends on the screen: selectFontImage on level select (state 3), fontScoreImage
     * everywhere else.
     */
    private void drawNumber(Graphics graphics, int number, int x, int y) {
        String text = (new StringBuffer()).append(number).toString();

        for (int i = 0; i < text.length(); ++i) {
            char digit = text.charAt(i);
            if (GameConfig.state == 3) {
                // The font image is a strip of ten digits side by side. The source x is the digit
                // times a tenth of the strip, and glyphs sit (width - 5) / 10 apart, centred by the
                // centre anchor. Example: a 200 px strip gives 20 px glyphs placed 19 px apart. The
                // level-select screen uses its own strip.
                graphics.drawRegion(gameState.selectFontImage, gameState.selectFontImage.getWidth() * (digit - 48) / 10, 0, gameState.selectFontImage.getWidth() / 10, gameState.selectFontImage.getHeight(), Sprite.TRANS_NONE, x + i * (gameState.selectFontImage.getWidth() - 5) / 10, y, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                graphics.drawRegion(gameState.fontScoreImage, gameState.fontScoreImage.getWidth() * (digit - 48) / 10, 0, gameState.fontScoreImage.getWidth() / 10, gameState.fontScoreImage.getHeight(), Sprite.TRANS_NONE, x + i * (gameState.fontScoreImage.getWidth() - 5) / 10, y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Nearest-neighbour resize using only integer steps. Each destination pixel copies one source
     * pixel, the read index moves by the whole step, and the remainder is carried until it adds
     * one more pixel, as in a line-drawing error term. The copy keeps alpha through
     * createRGBImage. A scale that truncates either size to 0 makes the divisions below throw
     * ArithmeticException, which drawScene catches.
     */
    private static Image scaleImage(Image image, double scaleX, double scaleY) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int dstWidth = (int) (scaleX * srcWidth);
        int dstHeight = (int) (scaleY * srcHeight);
        int[] srcPixels = new int[srcHeight * srcWidth];
        image.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] dstPixels = new int[dstWidth * dstHeight];
        // One inner row moves srcIndex by exactly srcWidth (dstWidth * colStep plus colRemainder
        // carries), so rowStep adds the remaining whole rows of the vertical step. Example: 100
        // rows to 50 gives 2 * srcWidth - srcWidth, which skips every second row; 50 rows to 100
        // gives -srcWidth, so each row is read twice.
        int rowStep = srcHeight / dstHeight * srcWidth - srcWidth;
        int rowRemainder = srcHeight % dstHeight;
        // Example for width: 10 to 20 px gives colStep 0 and colRemainder 10, so colError reaches
        // 20 every second pixel and each source pixel is copied twice.
        int colStep = srcWidth / dstWidth;
        int colRemainder = srcWidth % dstWidth;
        int dstIndex = 0;
        int srcIndex = 0;
        int rowError = 0;

        // row and col only count iterations down; dstIndex fills the output in row order.
        for (int row = dstHeight; row > 0; --row) {
            int colError = 0;

            for (int col = dstWidth; col > 0; --col) {
                dstPixels[dstIndex++] = srcPixels[srcIndex];
                srcIndex += colStep;
                colError += colRemainder;
                if (colError >= dstWidth) {
                    colError -= dstWidth;
                    ++srcIndex;
                }
            }

            srcIndex += rowStep;
            rowError += rowRemainder;
            if (rowError >= dstHeight) {
                rowError -= dstHeight;
                srcIndex += srcWidth;
            }
        }

        return Image.createRGBImage(dstPixels, dstWidth, dstHeight, true);
    }
}
