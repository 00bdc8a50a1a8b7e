/*
 * Runs a screen state machine keyed on GameConfig.state, with all game data held in the shared
 * GameCanvas2 object. paint dispatches on the state on every call. It draws the menus, level grid,
 * text pages and options screen directly and sends the play and popup states to drawScene.
 * drawScene calls updateGame outside state 4 to move the ball, scroll, timers and hits, then draws
 * the world, HUD and any popup. handlePointer takes touches for the same states: press marks a
 * button in selectedItem and release acts on it, while in state 7 actions 1 and 3 aim and action 2
 * fires. Positions use three spaces: normalized -1 to 1 through toPixelX and toPixelY,
 * design-space pixels through drawAtPixel, and world x shifted by scrollX.
 */
package Lanka;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps only its own frame counters, drag flag and touch values. The level, score, sprites,
 * images, timers and save stores are all read from and written to game.
 */
public final class GameCanvas extends Canvas {
    /**
     * Shared game object, set by the constructor and used by every method except the static
     * helpers hitTest and scaleImage.
     */
    GameCanvas2 game;
    /**
     * Scratch value for saveLevel: the current level plus one, the number it compares with the
     * stored unlock and may write.
     */
    private int nextLevel;
    /**
     * Paint counter that times the logo and splash screens. updateGame (every 4th frame) and the
     * popups also advance it, so each screen switch resets it to 0.
     */
    private int tick = 0;
    /**
     * Advanced in the popups each time tick reaches a multiple of 8. frameCount is advanced on
     * every popup paint while slowTick is a multiple of 8, including while it is still 0.
     */
    private int slowTick;
    /**
     * Advanced every 4th frame in updateGame and set back to 0 when the ball hits an enemy.
     */
    private int animFrame;
    /**
     * Counts frames at the left end of the state 14 intro pan. updateGame sets it to 100 when the
     * pan back starts.
     */
    int introWaitTimer;
    /**
     * Set to 0 by prepareLaunch and increased by 10 on each frame that the player's shot is drawn.
     */
    private float rotation;
    /**
     * Set by the first aim touch in state 7 and cleared by prepareLaunch. drawScene draws the shot
     * and trail only while it is true and followUp is 0.
     */
    private boolean dragging = false;
    /**
     * Last touch point in state 7. touchY has spriteOffset taken off, because sprites are drawn at
     * y + spriteOffset, so touch and sprite y share one space.
     */
    private int touchX;
    private int touchY;
    /**
     * Gun point of playerSprites[playerIndex]: its position plus the per-player gun offset,
     * recomputed on every state 7 touch. Aim direction, dot count and shot speed are all measured
     * from it.
     */
    private float originX;
    private float originY;
    /**
     * Page of the level grid. The lock test and the level picked on release both add pageIndex * 5
     * to the slot's level number.
     */
    int pageIndex = 0;
    /**
     * Counts frames while a popup or menu button is marked. The highlight image is drawn only on
     * even counts, so it blinks every other frame.
     */
    private int blinkTick = 0;

    /**
     * Only stores the game object. Everything paint and handlePointer read, such as images,
     * sprites and saveData, must be set on it before the first paint.
     */
    GameCanvas(GameCanvas2 game) {
        this.game = game;
    }

    /**
     * Draws one frame for the current GameConfig.state and may move to the next state. Play and
     * popup states go through drawScene, which also steps the game except in state 4, so the game
     * runs at the paint rate.
     */
    public final void paint(Graphics g) {
        switch (GameConfig.state) {
        case 0:
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, (int) this.game.screenWidth, (int) this.game.screenHeight);
            drawAt(g, this.game.logo, 0, 0);
            // State 0 lasts 72 paints. tick runs from 0 to 71, and the paint that sees 71 switches
            // to state 9 and leaves tick at 1 after the increment. State 9 then lasts 71 paints
            // before going to state 1.
            if (tick > 70) {
                GameConfig.state = 9;
                tick = 0;
            }
            tick++;
            break;

        case 9:
            drawAt(g, this.game.splash, 0, 0);
            if (tick > 70) {
                GameConfig.state = 1;
                tick = 0;
            }
            tick++;
            break;

        case 1:
            drawAt(g, this.game.menuBg, 0, 0);
            drawAt(g, this.game.image0Img, 0, 0);
            drawAt(g, this.game.button1Img, 0.40f, 0.5f);
            drawAt(g, this.game.newGameImgs[0], 0.43f, 0.5f);
            drawAt(g, this.game.button1Img, 0.40f, 0.1f);
            drawAt(g, this.game.optionsImgs[0], 0.37f, 0.1f);
            drawAt(g, this.game.button1Img, 0.40f, -0.30f);
            drawAt(g, this.game.highScoreImgs[0], 0.40f, -0.30f);
            drawAt(g, this.game.button1Img, 0.40f, -0.70f);
            drawAt(g, this.game.quitImgs[0], 0.40f, -0.70f);
            // All four buttons are drawn plain first. The one matching selectedItem 1 to 4 is then
            // redrawn with button2Img and its second image on top, and any other value leaves all
            // four plain.
            switch (this.game.selectedItem) {
            case 1:
                drawAt(g, this.game.button2Img, 0.40f, 0.5f);
                drawAt(g, this.game.newGameImgs[1], 0.43f, 0.5f);
                break;
            case 2:
                drawAt(g, this.game.button2Img, 0.40f, 0.1f);
                drawAt(g, this.game.optionsImgs[1], 0.37f, 0.1f);
                break;
            case 3:
                drawAt(g, this.game.button2Img, 0.40f, -0.30f);
                drawAt(g, this.game.highScoreImgs[1], 0.40f, -0.30f);
                break;
            case 4:
                drawAt(g, this.game.button2Img, 0.40f, -0.70f);
                drawAt(g, this.game.quitImgs[1], 0.40f, -0.70f);
                break;
            default:
                break;
            }
            break;

        case 3: {
            drawAt(g, this.game.menuBg, 0, 0);
            blinkTick++;
            // n is the value readLevel returns. Slot i is open when n > i + pageIndex * 5, that
            // is, when n is at least the slot's level i + 1 + pageIndex * 5, the same test the
            // release in handlePointer uses. Example: on page 0 with n 3, slots 0 to 2 show
            // unlockImg and slots 3 and 4 show lockImg.
            int n = this.game.saveData.readLevel();
            for (int i = 0; i < 5; i++) {
                if (n > i + pageIndex * 5) {
                    // Slots step 0.36 to the right from -0.75, giving x -0.75, -0.39, -0.03, 0.33
                    // and 0.69. handlePointer builds its touch boxes with the same formula, so
                    // drawn slots and hit boxes line up.
                    drawAt(g, this.game.unlockImg, -0.75f + (i % 5) * 0.36f, i < 5 ? 0.4f : -0.5f);
                    if (i < 9) {
                        drawNumber(g, i + 1 + pageIndex * 10, toPixelX(-0.75f + (i % 5) * 0.36f), toPixelY(i < 5 ? 0.4f : -0.5f));
                    } else {
                        drawNumber(g, i + 1 + pageIndex * 10, toPixelX(-0.80f + (i % 5) * 0.36f), toPixelY(i < 5 ? 0.4f : -0.5f));
                    }
                } else {
                    drawAt(g, this.game.lockImg, -0.75f + (i % 5) * 0.36f, i < 5 ? 0.4f : -0.5f);
                }
            }
            // The back button at (0.88, -0.8) is shared by the grid, text pages and options
            // screen, and its press state is selectedItem 100.
            drawMenuButtons(g);
            break;
        }

        // The text pages, the high score page and the options menu share the background and back
        // button. The inner switch draws only the content that differs.
        case 2:
        case 10:
        case 11:
        case 17:
            drawAt(g, this.game.menuBg, 0.0f, 0.0f);
            switch (GameConfig.state) {
            case 2:
                drawAt(g, this.game.helpText, 0, 0);
                break;
            case 10:
                drawAt(g, this.game.aboutUsTxt, 0, 0);
                break;
            case 11: {
                drawAt(g, this.game.image0Img, 0.0f, 0.0f);
                // Half the pixel width of the best score's digits: digit count times one
                // scoreDigits image width, divided by 2. Example: score 1234 with 20-pixel digit
                // images gives 4 * 20 / 2 = 40.
                int digWidth = new StringBuffer().append(this.game.saveData.loadScore(1)).toString().length() * this.game.scoreDigits[0].getWidth() / 2;
                drawAt(g, this.game.highScoreImg, 0.30f, 0.7f);
                for (int i = 0; i <= 0; i++) {
                    // Centres the digits on the screen, then shifts them 60 right. Example: a
                    // 400-pixel-wide screen, 20-pixel digits and digWidth 40 give (400 - 2) / 2 -
                    // 40 + 60 = 219.
                    int xPos = ((this.game.getWidth() - this.game.scoreDigits[0].getWidth() / 10) / 2 - digWidth) + 60;
                    int yOff = (this.game.getHeight() / 2 - this.game.scoreDigits[0].getHeight() / 2 + this.game.highScoreImg.getHeight() / 4) - 30;
                    // Outside state 3, drawNumber cuts its digits from fontStripScore, centred on
                    // each digit's point.
                    drawNumber(g, this.game.saveData.loadScore(1), xPos, yOff);
                }
                break;
            }
            // Options screen: help and about buttons drawn the same way as the main menu, with
            // selectedItem 1 or 2 redrawing the marked one over button2Img.
            case 17:
                drawAt(g, this.game.image0AltImg, 0.0f, 0.0f);
                drawAt(g, this.game.button1Img, 0.40f, 0.2f);
                drawAt(g, this.game.helpImgs[0], 0.40f, 0.2f);
                drawAt(g, this.game.button1Img, 0.40f, -0.1f);
                drawAt(g, this.game.aboutImgs[0], 0.40f, -0.1f);
                switch (this.game.selectedItem) {
                case 1:
                    drawAt(g, this.game.button2Img, 0.40f, 0.2f);
                    drawAt(g, this.game.helpImgs[1], 0.40f, 0.2f);
                    break;
                case 2:
                    drawAt(g, this.game.button2Img, 0.40f, -0.1f);
                    drawAt(g, this.game.aboutImgs[1], 0.40f, -0.1f);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            drawMenuButtons(g);
            break;

        // Play, pan and popup states all start from the level scene. drawScene draws the scene and
        // then adds the popup for the state.
        case 4:
        case 5:
        case 6:
        case 7:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            drawScene(g);
            break;
        case 100:
            break;
        default:
            break;
        }
    }

    /**
     * Centres img on a normalized point, with x from -1 (left) to 1 (right) and y from 1 (top) to
     * -1 (bottom). Example: (0.40, 0.5) on a 240 by 320 screen is pixel (168, 80).
     */
    private void drawAt(Graphics g, Image img, float x, float y) {
        g.drawImage(img, toPixelX(x), toPixelY(y), Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Like drawAt, but draws a copy resized by scaleImage. A new image is built on every call, and
     * a scale that truncates a size to 0 throws ArithmeticException.
     */
    private void drawScaled(Graphics g, Image img, float scale, float x, float y) {
        g.drawImage(scaleImage(img, scale, scale), toPixelX(x), toPixelY(y), Graphics.VCENTER | Graphics.HCENTER);
    }

    // Draws at a position given in design-space pixels.
    private void drawAtPixel(Graphics g, Image img, float px, float py) {
        // The screen size cancels out. x becomes px / designWidth - 0.5, and toPixelX(2x) works
        // out to px * screenWidth / designWidth, and y likewise to py * screenHeight /
        // designHeight. Example: with designWidth 400 on a 240-wide screen, px 200 lands at pixel
        // 120.
        float x = (px * (this.game.screenWidth / GameConfig.designWidth) / this.game.screenWidth) - 0.5f;
        float y = (py * (this.game.screenHeight / GameConfig.designHeight) / this.game.screenHeight) - 0.5f;
        g.drawImage(img, toPixelX(x * 2.0f), toPixelY(y * -2.0f), Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * selectedItem 100 marks the back button as pressed. It is then drawn at 1.5 times size over
     * unlockOneImg, and otherwise at normal size over unlockTwoImg.
     */
    private void drawMenuButtons(Graphics g) {
        if (this.game.selectedItem == 100) {
            drawScaled(g, this.game.unlockOneImg, 1.5f, 0.88f, -0.8f);
            drawScaled(g, this.game.backImg, 1.5f, 0.88f, -0.8f);
        } else {
            drawAt(g, this.game.unlockTwoImg, 0.88f, -0.8f);
            drawAt(g, this.game.backImg, 0.88f, -0.8f);
        }
    }

    /**
     * One step of play, run by drawScene on each frame outside state 4. In order, it handles the
     * moving target, frame counters, scroll and ball motion, trail, hit test and scoring, level
     * end, flight end and the follow-up launch countdown. Positions move before the hit test, and
     * the hit test can change GameConfig.state before the later blocks read it.
     */
    private void updateGame() {
        // The moving-target block is skipped in states 6, 15 and 16, the states a cleared level
        // leads into.
        if (GameConfig.state != 15 && GameConfig.state != 16 && GameConfig.state != 6) {
            // The last target moves per level. It starts once sprites 0 to 3, plus the further
            // indices listed for higher levels, are spent and the level's last target has exactly
            // one hit left. It then moves every 31 frames, because targetMoveTimer counts up to 31
            // and resets. The level's own counter picks the place: 0, 1 and 2 each have one, and
            // the last place repeats for 3 and above. The counter advances only when the ball is
            // moving right at that moment.
            if (this.game.level == 1) {
                if (this.game.enemySprites[0].hitPoints <= 0 && this.game.enemySprites[1].hitPoints <= 0 && this.game.enemySprites[2].hitPoints <= 0 && this.game.enemySprites[3].hitPoints <= 0) {
                    if (this.game.enemySprites[4].hitPoints == 1) {
                        this.game.targetMoveTimer++;
                        if (this.game.targetMoveTimer > 30) {
                            this.game.targetMoveTimer = 0;
                            if (this.game.balls[0].vx > 0.0f) {
                                this.game.trailLength++;
                                this.game.trailX[this.game.trailLength] = this.game.balls[0].x;
                                this.game.trailY[this.game.trailLength] = this.game.balls[0].y;
                                this.game.level1Moves++;
                            }
                            // The places are offsets from sprite 0's anchor, measured in
                            // villain-image widths, with y scaled by a factor. The image height is
                            // doubled by << 1.
                            if (this.game.level1Moves == 0) this.game.enemySprites[3].setPosition(this.game.enemySprites[0].anchorX + 1.5f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.2f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 3);
                            // Example for the second place: anchor x 100, image width 40 and
                            // anchor y 150 give (100 - 40, 150 * 1.1) = (60, 165).
                            if (this.game.level1Moves == 1) this.game.enemySprites[3].setPosition(this.game.enemySprites[0].anchorX - 1.0f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.1f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 3);
                            if (this.game.level1Moves == 2) this.game.enemySprites[3].setPosition(this.game.enemySprites[0].anchorX + 1.0f * (this.game.villainImgs[0].getWidth() - 10), this.game.enemySprites[0].anchorY * 1.03f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 3);
                            if (this.game.level1Moves >= 3) this.game.enemySprites[3].setPosition(this.game.enemySprites[0].anchorX + 1.0f * (this.game.villainImgs[0].getWidth() - 10), this.game.enemySprites[0].anchorY * 1.01f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 3);
                        }
                    }
                }
            } else if (this.game.level == 2) {
                if (this.game.enemySprites[0].hitPoints <= 0 && this.game.enemySprites[1].hitPoints <= 0 && this.game.enemySprites[2].hitPoints <= 0 && this.game.enemySprites[3].hitPoints <= 0) {
                    // Level 2 needs sprite 4 at exactly 0 hit points, where levels 3 to 5 test
                    // their extra sprites with <= 0, and sprite 5 at exactly one hit.
                    if (this.game.enemySprites[4].hitPoints == 0 && this.game.enemySprites[5].hitPoints == 1) {
                        this.game.targetMoveTimer++;
                        if (this.game.targetMoveTimer > 30) {
                            this.game.targetMoveTimer = 0;
                            if (this.game.balls[0].vx > 0.0f) {
                                this.game.trailLength++;
                                this.game.trailX[this.game.trailLength] = this.game.balls[0].x;
                                this.game.trailY[this.game.trailLength] = this.game.balls[0].y;
                                this.game.level2Moves++;
                            }
                            if (this.game.level2Moves == 0) this.game.enemySprites[3].setPosition(this.game.enemySprites[0].anchorX + 1.6f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.2f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 4);
                            if (this.game.level2Moves == 1) this.game.enemySprites[3].setPosition(this.game.enemySprites[0].anchorX - 2.0f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.1f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 4);
                            if (this.game.level2Moves == 2) this.game.enemySprites[3].setPosition(this.game.enemySprites[0].anchorX + 1.0f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.03f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 4);
                            if (this.game.level2Moves >= 3) this.game.enemySprites[3].setPosition(this.game.enemySprites[0].anchorX - 1.0f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.1f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 4);
                        }
                    }
                }
            } else if (this.game.level == 3) {
                if (this.game.enemySprites[0].hitPoints <= 0 && this.game.enemySprites[1].hitPoints <= 0 && this.game.enemySprites[2].hitPoints <= 0 && this.game.enemySprites[3].hitPoints <= 0) {
                    // Level 3 adds sprites 4 and 5 to the spent list and waits for sprite 6 to
                    // have one hit left.
                    if (this.game.enemySprites[4].hitPoints <= 0 && this.game.enemySprites[5].hitPoints <= 0 && this.game.enemySprites[6].hitPoints == 1) {
                        this.game.targetMoveTimer++;
                        if (this.game.targetMoveTimer > 30) {
                            this.game.targetMoveTimer = 0;
                            if (this.game.balls[0].vx > 0.0f) {
                                this.game.trailLength++;
                                this.game.trailX[this.game.trailLength] = this.game.balls[0].x;
                                this.game.trailY[this.game.trailLength] = this.game.balls[0].y;
                                this.game.level3Moves++;
                            }
                            if (this.game.level3Moves == 0) this.game.enemySprites[5].setPosition(this.game.enemySprites[0].anchorX + 1.2f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.2f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 5);
                            if (this.game.level3Moves == 1) this.game.enemySprites[5].setPosition(this.game.enemySprites[0].anchorX - 1.0f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 5);
                            if (this.game.level3Moves == 2) this.game.enemySprites[5].setPosition(this.game.enemySprites[0].anchorX + 1.0f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.3f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 5);
                            if (this.game.level3Moves >= 3) this.game.enemySprites[5].setPosition(this.game.enemySprites[0].anchorX + 1.4f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.1f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 5);
                        }
                    }
                }
            } else if (this.game.level == 4) {
                if (this.game.enemySprites[0].hitPoints <= 0 && this.game.enemySprites[1].hitPoints <= 0 && this.game.enemySprites[2].hitPoints <= 0 && this.game.enemySprites[3].hitPoints <= 0) {
                    // Level 4 extends the spent list to sprite 6 and waits for sprite 7 to have
                    // one hit left.
                    if (this.game.enemySprites[4].hitPoints <= 0 && this.game.enemySprites[5].hitPoints <= 0 && this.game.enemySprites[6].hitPoints <= 0 && this.game.enemySprites[7].hitPoints == 1) {
                        this.game.targetMoveTimer++;
                        if (this.game.targetMoveTimer > 30) {
                            this.game.targetMoveTimer = 0;
                            if (this.game.balls[0].vx > 0.0f) {
                                this.game.trailLength++;
                                this.game.trailX[this.game.trailLength] = this.game.balls[0].x;
                                this.game.trailY[this.game.trailLength] = this.game.balls[0].y;
                                this.game.level4Moves++;
                            }
                            if (this.game.level4Moves == 0) this.game.enemySprites[6].setPosition(this.game.enemySprites[0].anchorX - 1.0f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.2f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 6);
                            if (this.game.level4Moves == 1) this.game.enemySprites[6].setPosition(this.game.enemySprites[0].anchorX + 0.8f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 6);
                            if (this.game.level4Moves == 2) this.game.enemySprites[6].setPosition(this.game.enemySprites[0].anchorX + 0.8f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.3f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 6);
                            if (this.game.level4Moves >= 3) this.game.enemySprites[6].setPosition(this.game.enemySprites[0].anchorX - 1.2f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.1f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 6);
                        }
                    }
                }
            } else if (this.game.level == 5) {
                if (this.game.enemySprites[0].hitPoints <= 0 && this.game.enemySprites[1].hitPoints <= 0 && this.game.enemySprites[2].hitPoints <= 0 && this.game.enemySprites[3].hitPoints <= 0) {
                    if (this.game.enemySprites[4].hitPoints <= 0 && this.game.enemySprites[5].hitPoints <= 0 && this.game.enemySprites[6].hitPoints <= 0 && this.game.enemySprites[7].hitPoints <= 0) {
                        // Level 5 splits the test over three ifs: sprites 0 to 7 spent, then
                        // sprite 8 at one hit. enemySprites must have at least nine entries for
                        // this level.
                        if (this.game.enemySprites[8].hitPoints == 1) {
                            this.game.targetMoveTimer++;
                            if (this.game.targetMoveTimer > 30) {
                                this.game.targetMoveTimer = 0;
                                if (this.game.balls[0].vx > 0.0f) {
                                    this.game.trailLength++;
                                    this.game.trailX[this.game.trailLength] = this.game.balls[0].x;
                                    this.game.trailY[this.game.trailLength] = this.game.balls[0].y;
                                    this.game.level5Moves++;
                                }
                                // The first level 5 place sits almost on the anchor: 0.04 image
                                // widths is 1.6 pixels right for a 40-pixel image.
                                if (this.game.level5Moves == 0) this.game.enemySprites[7].setPosition(this.game.enemySprites[0].anchorX + 0.04f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.1f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 7);
                                if (this.game.level5Moves == 1) this.game.enemySprites[7].setPosition(this.game.enemySprites[0].anchorX - 1.8f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.3f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 7);
                                if (this.game.level5Moves == 2) this.game.enemySprites[7].setPosition(this.game.enemySprites[0].anchorX + 0.01f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 7);
                                if (this.game.level5Moves >= 3) this.game.enemySprites[7].setPosition(this.game.enemySprites[0].anchorX - 1.0f * this.game.villainImgs[0].getWidth(), this.game.enemySprites[0].anchorY * 1.01f, this.game.villainImgs[0].getWidth(), this.game.villainImgs[0].getHeight() << 1, 7);
                            }
                        }
                    }
                }
            }
        }
        // frameCount counts frames. Every 4th frame advances tick, shotTicks, animFrame and delay.
        // Every 8th frame advances delay again, and advances slowCount whenever delay is then a
        // multiple of 4.
        this.game.frameCount++;
        if (this.game.frameCount % 4 == 0) {
            this.tick++;
            this.game.shotTicks++;
            this.animFrame++;
            this.game.delay++;
        }
        if (this.game.frameCount % 8 == 0) {
            this.game.delay++;
            // Example: delay 6 before frame 8 becomes 7 on the % 4 step and 8 on the % 8 step. 8
            // is a multiple of 4, so slowCount advances on that frame.
            if (this.game.delay % 4 == 0) this.game.slowCount++;
        }
        // When a leftward scroll would pass the left limit 400 - worldWidth, it stops 0.001 beyond
        // that limit. Landing strictly below the limit, not on it, is what lets the strict "< 400
        // - worldWidth" test further down fire. The state 12 test in drawScene uses the same strict
        // comparison.
        if (this.game.scrollVelocity < 0.0f && this.game.scrollX + this.game.scrollVelocity < GameConfig.designWidth - this.game.worldWidth) {
            this.game.scrollVelocity = 0.0f;
            this.game.scrollX = GameConfig.designWidth - this.game.worldWidth - 0.001f;
        }
        // Every world x is drawn as x + scrollX. Setting scrollVelocity to -vx, as launchBall and
        // the release handler do, therefore holds the ball at a fixed screen x while the background
        // scrolls. Once the range check below zeroes scrollVelocity, the ball moves across the
        // screen instead.
        this.game.scrollX = this.game.scrollX + this.game.scrollVelocity;
        // The ball moves with last frame's velocity, after the scroll step. Gravity below changes
        // vy only for the next frame, so a launch's first step follows its exact launch direction.
        this.game.balls[0].x = this.game.balls[0].x + this.game.balls[0].vx;
        this.game.balls[0].y = this.game.balls[0].y + this.game.balls[0].vy;
        // The ball falls by 0.25 per frame only while shotPower is non-zero. resetBall and
        // prepareLaunch zero it. A release dragged less than 20 pixels sets it to
        // distance / 20 = 0, so such a shot flies straight. The aim preview adds the same 0.25 per
        // dot.
        if (this.game.shotPower != 0.0f) {
            this.game.balls[0].vy = this.game.balls[0].vy + 0.25f;
        }
        if (this.game.balls[0].vx > 0.0f) {
            // trailLength equals the number of rightward frames since the ball last stopped or
            // turned, and it is also the write index. trailX and trailY must hold that many
            // entries.
            this.game.trailLength++;
            this.game.trailX[this.game.trailLength] = this.game.balls[0].x;
            this.game.trailY[this.game.trailLength] = this.game.balls[0].y;
        } else {
            this.game.trailLength = 0;
        }
        // Collisions are tested only while enemyTurn is 0, and the last index, enemyCount - 1, is
        // never tested. State 0 marks a live sprite. Any other state is the death animation, which
        // drawScene counts up.
        for (int i = 0; i < this.game.enemyCount - 1 && this.game.enemyTurn == 0; i++) {
          if (this.game.enemySprites[i].state == 0) {
            // The same scrollX shift goes into both boxes, so it cancels. The villain's
            // half-extents are a third of its image minus 5, and the ball's third-of-width minus 5
            // goes in as the tolerance.
            if (hitTest(this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y, (this.game.villainImgs[0].getWidth() / 3) - 5.0f, (this.game.villainImgs[0].getHeight() / 3) - 5.0f, this.game.balls[0].x + this.game.scrollX, this.game.balls[0].y, (this.game.missileImgs[0].getWidth() / 3) - 5.0f)) {
              // Counts live sprites found by the backward search below. The search stops at the
              // first live one, so alive ends as 0 or 1.
              int alive = 0;
              // Screen-space x of the hit sprite, with the scroll included.
              this.game.hitX = this.game.enemySprites[i].x + this.game.scrollX;
              this.game.enemySprites[i].velocity = 0.0f;
              this.animFrame = 0;
              // Parking the ball at y -100 with no vertical speed takes it out of play. -100 is
              // also the exact value the state 12 check further down compares against.
              this.game.balls[0].y = -100.0f;
              this.game.balls[0].vy = 0.0f;
              // Each hit costs one hit point. While points remain, the score rises by 100, 300 or
              // 500 for scoreBonus 0, 1 or 2, and other values add nothing.
              this.game.enemySprites[i].hitPoints--;
              if (this.game.enemySprites[i].hitPoints > 0) {
                switch (this.game.scoreBonus) {
                  case 0:
                    this.game.score += 100;
                    break;
                  case 1:
                    this.game.score += 300;
                    break;
                  case 2:
                    this.game.score += 500;
                    break;
                  default:
                    break;
                }
              }
              // On the killing hit, the score rises by 10 when villainCount is at most the level
              // number and by 5 otherwise. Example: on level 3, villainCount 4 adds 5 and
              // villainCount 3 adds 10.
              if (this.game.enemySprites[i].hitPoints <= 0) {
                if (this.game.level == 1) {
                  if (this.game.villainCount <= 1) {
                    this.game.score += 10;
                  } else {
                    this.game.score += 5;
                  }
                }
                if (this.game.level == 2) {
                  if (this.game.villainCount <= 2) {
                    this.game.score += 10;
                  } else {
                    this.game.score += 5;
                  }
                }
                if (this.game.level == 3) {
                  if (this.game.villainCount <= 3) {
                    this.game.score += 10;
                  } else {
                    this.game.score += 5;
                  }
                }
                if (this.game.level == 4) {
                  if (this.game.villainCount <= 4) {
                    this.game.score += 10;
                  } else {
                    this.game.score += 5;
                  }
                }
                if (this.game.level == 5) {
                  if (this.game.villainCount <= 5) {
                    this.game.score += 10;
                  } else {
                    this.game.score += 5;
                  }
                }
                // villainCount counts the kills still needed. When it reaches 0, the clear path
                // below runs on the same frame.
                this.game.villainCount--;
                // Moving state off 0 starts the 19-frame death animation in drawScene. It also
                // drops the sprite from collision and from the shooterIndex search below.
                this.game.enemySprites[i].state++;
              }
              // shooterIndex becomes the highest index still alive, and prepareLaunch fires from
              // that sprite. alive stays 0 only when no sprite from 0 to enemyCount - 1 is alive.
              for (int j = this.game.enemyCount - 1; j >= 0; j--) {
                if (this.game.enemySprites[j].state == 0) {
                  this.game.shooterIndex = j;
                  alive++;
                  break;
                }
              }
              // Level cleared: best scores are saved and the unlock is stored. Levels 1 to 4 then
              // go to state 13 and level 5 to state 16, the pan states that drawScene turns into
              // the popup.
              if (this.game.villainCount <= 0) {
                saveScores();
                int unlocked = this.game.saveData.readLevel();
                // saveLevel writes only when level + 1 exceeds the stored value, so the stored
                // unlock never goes down. After it, unlockedLevel is set to the current level.
                if (unlocked <= this.game.level) {
                  saveLevel();
                  this.game.unlockedLevel = this.game.level;
                }
                if (this.game.level < 5) {
                    GameConfig.state = 13;
                    saveLevel();
                    System.gc();
                } else {
                    GameConfig.state = 16;
                    System.gc();
                }
                // Leaves the enemy loop, so the all-dead checks below are not reached on this
                // path.
                break;
              }
              // These tests apply when no sprite is left alive. Because && short-circuits, the
              // reads start after alive == 0 and reach indices up to 5, then 6, 7 and 8, so
              // enemySprites must be that long. The first test that matches breaks out of the
              // loop.
              if (alive == 0 && this.game.enemySprites[0].hitPoints <= 0 && this.game.enemySprites[1].hitPoints <= 0 && this.game.enemySprites[2].hitPoints <= 0 && this.game.enemySprites[3].hitPoints <= 0 && this.game.enemySprites[4].hitPoints <= 0 && this.game.enemySprites[5].hitPoints <= 0) {
                saveScores();
                int unlocked = this.game.saveData.readLevel();
                if (unlocked <= this.game.level) {
                  saveLevel();
                  this.game.unlockedLevel = this.game.level;
                }
                if (this.game.level < 5) {
                    GameConfig.state = 13;
                    saveLevel();
                    System.gc();
                } else {
                    GameConfig.state = 16;
                    System.gc();
                }
                break;
              }
              if (alive == 0 && this.game.enemySprites[0].hitPoints <= 0 && this.game.enemySprites[1].hitPoints <= 0 && this.game.enemySprites[2].hitPoints <= 0 && this.game.enemySprites[3].hitPoints <= 0 && this.game.enemySprites[4].hitPoints <= 0 && this.game.enemySprites[5].hitPoints <= 0 && this.game.enemySprites[6].hitPoints <= 0) {
                saveScores();
                int unlocked = this.game.saveData.readLevel();
                if (unlocked <= this.game.level) {
                  saveLevel();
                  this.game.unlockedLevel = this.game.level;
                }
                if (this.game.level < 5) {
                    GameConfig.state = 13;
                    saveLevel();
                    System.gc();
                } else {
                    GameConfig.state = 16;
                    System.gc();
                }
                break;
              }
              if (alive == 0 && this.game.enemySprites[0].hitPoints <= 0 && this.game.enemySprites[1].hitPoints <= 0 && this.game.enemySprites[2].hitPoints <= 0 && this.game.enemySprites[3].hitPoints <= 0 && this.game.enemySprites[4].hitPoints <= 0 && this.game.enemySprites[5].hitPoints <= 0 && this.game.enemySprites[6].hitPoints <= 0 && this.game.enemySprites[7].hitPoints <= 0) {
                saveScores();
                int unlocked = this.game.saveData.readLevel();
                if (unlocked <= this.game.level) {
                  saveLevel();
                  this.game.unlockedLevel = this.game.level;
                }
                if (this.game.level < 5) {
                    GameConfig.state = 13;
                    saveLevel();
                    System.gc();
                } else {
                    GameConfig.state = 16;
                    System.gc();
                }
                break;
              }
              if (alive == 0 && this.game.enemySprites[0].hitPoints <= 0 && this.game.enemySprites[1].hitPoints <= 0 && this.game.enemySprites[2].hitPoints <= 0 && this.game.enemySprites[3].hitPoints <= 0 && this.game.enemySprites[4].hitPoints <= 0 && this.game.enemySprites[5].hitPoints <= 0 && this.game.enemySprites[6].hitPoints <= 0 && this.game.enemySprites[7].hitPoints <= 0 && this.game.enemySprites[8].hitPoints <= 0) {
                saveScores();
                int unlocked = this.game.saveData.readLevel();
                if (unlocked <= this.game.level) {
                  saveLevel();
                  this.game.unlockedLevel = this.game.level;
                }
                if (this.game.level < 5) {
                    GameConfig.state = 13;
                    saveLevel();
                    System.gc();
                } else {
                    GameConfig.state = 16;
                    System.gc();
                }
              }
              // only one hit is handled per frame
              break;
            }
          }
        }
        // Counts up on every updateGame frame. drawScene acts once when it reaches 4, then pushes
        // it to 5 so it does not act again until a flight end sets it back to 0.
        this.game.flightEndTimer++;
        // The flight ends when the ball drops below y 340 (outside state 14) or rises above -20 (in
        // state 7 only). flightEndTimer restarts at 0 so drawScene can time its pan, and
        // scrollVelocity stops. followUp chooses the follow-up: 1 prepares and launches from
        // enemySprites[shooterIndex] after a countdown, used when enemyTurn is 0. Otherwise 2
        // resets the ball at once.
        if (this.game.balls[0].y > 340.0f && this.game.followUp == 0 && GameConfig.state != 14) {
          this.game.flightEndTimer = 0;
          if (this.game.enemyTurn == 0) {
            this.game.scrollVelocity = 0.0f;
            this.game.followUp = 1;
          } else {
            this.game.scrollVelocity = 0.0f;
            this.game.followUp = 2;
          }
        }
        // The top exit is tested only in state 7, so in the pan states a ball above -20 does not
        // end the flight.
        if (this.game.balls[0].y < -20.0f && this.game.followUp == 0 && GameConfig.state == 7) {
          this.game.flightEndTimer = 0;
          if (this.game.enemyTurn == 0) {
            this.game.scrollVelocity = 0.0f;
            this.game.followUp = 1;
          } else {
            this.game.scrollVelocity = 0.0f;
            this.game.followUp = 2;
          }
        }
        // The scroll range runs from 400 - worldWidth to 0. The follow-up actions run only after
        // scrollX has left that range, that is, after a pan has reached an end.
        if (this.game.scrollX < GameConfig.designWidth - this.game.worldWidth || this.game.scrollX > 0.0f) {
          if (GameConfig.state == 14) {
            // In the state 14 pan, play starts in state 7 once the right end (scrollX > 0) is
            // reached. At the left end it waits about 50 frames. Then introWaitTimer jumps to 100
            // so the pan back starts only once.
            if (!(this.game.scrollX > 0.0f)) {
              this.introWaitTimer++;
              if (this.introWaitTimer > 50 && this.introWaitTimer < 100) {
                this.introWaitTimer = 100;
                this.game.scrollVelocity = GameConfig.scrollSpeed;
              }
            } else {
              GameConfig.state = 7;
              this.game.scrollVelocity = 0.0f;
            }
          } else {
            // Outside state 14, reaching either end of the scroll range just stops the scroll.
            this.game.scrollVelocity = 0.0f;
          }
          // For followUp 1, prepareLaunch runs on the first counted frame (followUpTimer 1) and
          // launchBall on the 21st. For followUp 2, the ball resets at once. Dying sprites reset
          // followUpTimer to 0 on every frame in drawScene, which holds this countdown.
          if (this.game.followUp == 1) {
            this.game.followUpTimer++;
            if (this.game.followUpTimer > 20) {
              this.game.followUp = 0;
              launchBall();
              this.game.followUpTimer = 0;
            } else if (this.game.followUpTimer < 2) {
              prepareLaunch();
            }
          } else if (this.game.followUp == 2) {
            this.game.followUp = 0;
            resetBall();
          }
        }
        // In state 12, once the ball is parked at -100 and no player sprite is alive or still
        // falling (all at state 20 or more), the view pans left. drawScene switches to state 5
        // when that pan would pass the left limit.
        if (GameConfig.state == 12 && this.game.scrollX > -100.0f && this.game.balls[0].y == -100.0f) {
          boolean stillMoving = false;
          for (int i = 0; i < this.game.playerCount; i++) {
            if (this.game.playerSprites[i].state < 20) {
              stillMoving = true;
              break;
            }
          }
          if (!stillMoving) {
            this.game.scrollVelocity = -GameConfig.scrollSpeed;
          }
        }
        // In state 7, a ball past x 0 on the left resets at once, with no follow-up countdown.
        if (this.game.balls[0].x < 0.0f && GameConfig.state == 7) {
          resetBall();
        }
        if (GameConfig.state == 12 && this.game.scrollX > this.game.worldWidth) {
          this.game.scrollVelocity = 0.0f;
        }
        // A ball more than 50 past worldWidth starts the shorter followUp 3 countdown: prepare on
        // the first frame, launch on the 11th.
        if (this.game.balls[0].x > this.game.worldWidth + 50) {
          this.game.followUp = 3;
        }
        if (this.game.followUp == 3) {
          this.game.followUpTimer++;
          if (this.game.followUpTimer > 10) {
            this.game.followUp = 0;
            launchBall();
            this.game.followUpTimer = 0;
            return;
          }
          if (this.game.followUpTimer < 2) {
            prepareLaunch();
          }
        }
    }

    /**
     * Returns the ball to the parked spot (-100, -100) with zero speed. It also clears the scroll
     * motion, enemyTurn and pointerLocked, so the aiming code in handlePointer accepts input
     * again.
     */
    private void resetBall() {
        this.game.pointerLocked = false;
        // scrollX 0 is the upper end of the scroll range, so the view snaps back to that end.
        this.game.scrollX = 0.0f;
        this.game.shotPower = 0.0f;
        this.game.scrollVelocity = 0.0f;
        this.game.enemyTurn = 0;
        this.game.balls[0].vy = 0.0f;
        this.game.balls[0].vx = 0.0f;
        this.game.balls[0].x = -100.0f;
        this.game.balls[0].y = -100.0f;
    }
    
    /**
     * Places the ball at the muzzle of enemySprites[shooterIndex], ready for launchBall. The angle
     * is 158 to 165, since nextInt(8) returns 0 to 7. enemyTurn 1 pauses collisions, and zero
     * speed and shotPower keep the ball from moving or falling. The offset tables are indexed
     * modulo their length, so any shooterIndex stays in range.
     */
    private void prepareLaunch() {
        this.game.enemyTurn = 1;
        this.game.shotPower = 0.0f;
        this.game.balls[0].vx = 0.0f;
        this.game.balls[0].vy = 0.0f;
        this.dragging = false;
        this.game.enemySprites[this.game.shooterIndex].angle = this.game.random.nextInt(8) + 158;
        float x = this.game.enemySprites[this.game.shooterIndex].x + GameConfig.enemyGunOffsetX[this.game.shooterIndex % GameConfig.enemyGunOffsetX.length];
        float y = this.game.enemySprites[this.game.shooterIndex].y + GameConfig.enemyGunOffsetY[this.game.shooterIndex % GameConfig.enemyGunOffsetY.length];
        // Muzzle offset: the vector (10, 10) rotated by 145 - angle degrees. Example: angle 160
        // gives -15 degrees, cos 0.966 and sin -0.259, so offsetX is 12.25 and offsetY is 7.07.
        // The ball then starts 12.25 left of and 7.07 above the gun point.
        float offsetX = (float) ((10.0 * Math.cos(Math.toRadians(180.0f - this.game.enemySprites[this.game.shooterIndex].angle + -35.0f)))
            - (10.0 * Math.sin(Math.toRadians(180.0f - this.game.enemySprites[this.game.shooterIndex].angle + -35.0f))));
        float offsetY = (float) ((10.0 * Math.cos(Math.toRadians(180.0f - this.game.enemySprites[this.game.shooterIndex].angle + -35.0f)))
            + (10.0 * Math.sin(Math.toRadians(180.0f - this.game.enemySprites[this.game.shooterIndex].angle + -35.0f))));
        this.game.balls[0].x = x - offsetX;
        this.game.balls[0].y = y - offsetY;
        this.game.random.nextInt(this.game.missileImgs[0].getWidth());
        rotation = 0.0f;
    }

    /**
     * Fires the prepared ball along enemySprites[shooterIndex].angle. The speed is enemyShotSpeed
     * before its increment, capped at maxEnemyShotSpeed, so each launch may be faster up to that
     * cap. vx = -s * cos(180 - angle) and vy = -s * sin(180 - angle). Example: angle 160 and speed
     * 4 give vx -3.76 and vy -1.37, leftward and upward.
     */
    private void launchBall() {
        this.game.shotTicks = 0;
        // A non-zero shotPower also turns on the ball's 0.25 per frame fall in updateGame.
        this.game.shotPower = this.game.enemyShotSpeed++;
        if (this.game.shotPower > this.game.maxEnemyShotSpeed) this.game.shotPower = this.game.maxEnemyShotSpeed;
        this.game.balls[0].vx = -(float) (this.game.shotPower * Math.cos(Math.toRadians(180.0f - this.game.enemySprites[this.game.shooterIndex].angle)));
        this.game.balls[0].vy = -(float) (this.game.shotPower * Math.sin(Math.toRadians(180.0f - this.game.enemySprites[this.game.shooterIndex].angle)));
        this.game.scrollVelocity = -this.game.balls[0].vx;
        // The view starts at the low end of the scroll range. For angles 158 to 165, vx is
        // negative, so scrollVelocity = -vx is positive and the view scrolls back toward 0 along
        // with the ball.
        this.game.scrollX = GameConfig.designWidth - this.game.worldWidth;
        // In the clear pan states, no shot is fired: the ball is parked and the view pans at
        // scrollSpeed until drawScene sees the right end.
        if (GameConfig.state == 13 || GameConfig.state == 16) {
            this.game.scrollVelocity = GameConfig.scrollSpeed;
            this.game.balls[0].x = -100.0f;
            this.game.balls[0].y = -100.0f;
            this.game.balls[0].vy = 0.0f;
            this.game.balls[0].vx = 0.0f;
        }
        // fallStep restarts at -20, the first step of the hop that dying sprites use in drawScene.
        this.game.fallStep = -20;
    }

    /**
     * Draws indices 0 to trailLength - 1, so the point written this frame appears only on the
     * next frame.
     */
    private void drawTrail(Graphics g) {
        for (int i = 0; i < this.game.trailLength; i++) {
            // Trail points are world coordinates: scrollX moves them onto the screen and -95
            // raises them by 95 design pixels.
            drawAtPixel(g, this.game.dotImg, this.game.trailX[i] + this.game.scrollX, this.game.trailY[i] + -95.0f);
        }
    }

    /**
     * Draws one dot per aim step filled in by handlePointer. aimDotCount is cleared on release and
     * on touches outside the aim band.
     */
    private void drawAimPath(Graphics g) {
        for (int i = 0; i < this.game.aimDotCount; i++) {
            // Aim dots are world coordinates too, shifted by scrollX and raised by 40 design
            // pixels.
            drawAtPixel(g, this.game.dotImg, this.game.aimDotX[i] + this.game.scrollX, this.game.aimDotY[i] + -40.0f);
        }
    }

    /**
     * Draws one play frame. Outside state 4 it steps the game first, so the drawn positions are
     * this frame's. The order is background, tiles, HUD and clock (states 7 and 14), the player's
     * shot and trail, player sprites, enemies, the flight-end pan, the popup for the state, and
     * last the in-play buttons in state 7.
     */
    private void drawScene(Graphics g) {
        this.drawAt(g, this.game.menuBg, 0, 0);
        if (GameConfig.state != 4)
            this.updateGame();

        // Each pass draws tiles a and a + 1, and the loop runs while a * width is at most
        // worldWidth.
        for (int a = 0; a * this.game.backgroundImg.getWidth() <= this.game.worldWidth; a++) {
            // Example: image width 400 and worldWidth 1000 run a = 0, 1 and 2. They draw tiles
            // centred at 200 and 600, then 600 and 1000, then 1000 and 1400, each plus scrollX, so
            // neighbouring passes overlap by one tile.
            this.drawAtPixel(g, this.game.backgroundImg, 200.0f + a * this.game.backgroundImg.getWidth() + this.game.scrollX, 120.0f);
            int tileX = (int) (200.0f + a * this.game.backgroundImg.getWidth() + this.game.scrollX);
            this.drawAtPixel(g, this.game.backgroundImg, tileX + this.game.backgroundImg.getWidth(), 120.0f);
        }
        // While no shot is locked, releaseTaken and aimTaken are cleared on every frame.
        // handlePointer sets them after one button release and one aim event, so each kind of input
        // is taken at most once per frame.
        if (GameConfig.state == 7) {
            // State 7 starts the background track and stops the two popup tracks on every frame.
            // The sound button code at the end stops all three when sound is off.
            this.game.playBgMusic();
            this.game.stopGoMusic();
            this.game.stopGwMusic();
            if (!this.game.pointerLocked) {
                this.game.releaseTaken = false;
                this.game.aimTaken = false;
            }
        }
        
        if (GameConfig.state == 7 || GameConfig.state == 14) {
            this.drawAt(g, this.game.score1Img, -0.85f, 0.7f);
            this.drawAt(g, this.game.scoreImg, -0.85f, 0.9f);
            // HUD numbers go through drawDigitString, which draws top-left anchored fontDigits.
            // The level number shares hudTextY with the score.
            this.drawDigitString(g, new StringBuffer().append(this.game.score).toString(), this.game.hudTextX, this.game.hudTextY);
            this.drawAt(g, this.game.levelImg, 0.77f, 0.9f);
            this.drawDigitString(g, new StringBuffer().append(this.game.level).toString(), this.game.levelTextX, this.game.hudTextY);
            // timeFrames counts frames down. At 0 it takes one from timeLeft and restarts at 60.
            // Game over (state 5) happens when timeLeft is 0 and timeFrames has just reached 1. The
            // display is timeLeft:timeFrames with no padding, so timeLeft 3 and timeFrames 7 draw
            // "3:7".
            this.game.timeFrames--;
            if (this.game.timeFrames == 0) {
                this.game.timeLeft--;
                this.game.timeFrames = 60;
                if (this.game.timeFrames == 0) {
                    this.game.timeLeft--;
                }
            }
            if (this.game.timeLeft == 0 && this.game.timeFrames == 1) {
                GameConfig.state = 5;
            }
            if (this.game.timeLeft >= 10) {
                if (this.game.timeFrames >= 10) {
                    this.drawDigitString(g, new StringBuffer().append(this.game.timeLeft).append(":").append(this.game.timeFrames).toString(), this.game.hudTextX, this.game.timeTextY);
                }
                if (this.game.timeLeft >= 10 && this.game.timeFrames >= 10) {
                    this.drawDigitString(g, new StringBuffer().append(this.game.timeLeft).append(":").append(this.game.timeFrames).toString(), this.game.hudTextX, this.game.timeTextY);
                }
                if (this.game.timeFrames < 10) {
                    this.drawDigitString(g, new StringBuffer().append(this.game.timeLeft).append(":").append(this.game.timeFrames).toString(), this.game.hudTextX, this.game.timeTextY);
                }
            } else {
                if (this.game.timeFrames >= 10) {
                    this.drawDigitString(g, new StringBuffer().append(this.game.timeLeft).append(":").append(this.game.timeFrames).toString(), this.game.hudTextX, this.game.timeTextY);
                }
                if (this.game.timeFrames < 10) {
                    this.drawDigitString(g, new StringBuffer().append(this.game.timeLeft).append(":").append(this.game.timeFrames).toString(), this.game.hudTextX, this.game.timeTextY);
                }
            }
        }

        // The player's shot is drawn only while followUp is 0 and dragging is set. It sits at its
        // world position plus scrollX, and spriteOffset puts it in the same drawing space as the
        // sprites.
        if (this.game.followUp == 0 && dragging) {
            drawAtPixel(g, this.game.missileImgs[0], this.game.balls[0].x + this.game.scrollX, this.game.balls[0].y + GameConfig.spriteOffset);
            this.drawTrail(g);
            rotation += 10.0f;
        }
        
        // Player state 0 means alive. The pose image comes from playerSprites[0] while a shot is
        // locked and from playerSprites[1] otherwise. States 1 to 19 play a hop: y moves by
        // fallStep, which starts at -20 and grows by 3 per frame (-20, -17, -14 and so on). The
        // sprite rises for seven frames and then falls.
        for (int a = 0; a < this.game.playerCount; a++) {
            if (this.game.playerSprites[a].state == 0) {
                if (this.game.pointerLocked) {
                    this.drawAtPixel(g, this.game.playerImgs[this.game.playerSprites[0].imageIndex], this.game.playerSprites[a].x + this.game.scrollX - 7.0f, this.game.playerSprites[a].y + GameConfig.spriteOffset - 2.0f);
                } else {
                    this.drawAtPixel(g, this.game.playerImgs[this.game.playerSprites[1].imageIndex], this.game.playerSprites[a].x + this.game.scrollX - 7.0f, this.game.playerSprites[a].y + GameConfig.spriteOffset - 2.0f);
                }
                // After a release, drawAimPath draws nothing, since the release sets aimDotCount
                // to 0.
                this.drawAimPath(g);
            } else if (this.game.playerSprites[a].state < 20) {
                // Holding followUpTimer at 0 keeps updateGame's launch countdown from finishing
                // while anything is dying.
                this.game.followUpTimer = 0;
                this.game.playerSprites[a].state++;
                // Example of the hop with no enemy dying in the same frames: steps -20, -17, -14
                // and so on over 19 frames sum to 19 * -20 + 3 * 171 = 133, so the sprite ends 133
                // below where it started.
                this.game.playerSprites[a].y = this.game.playerSprites[a].y + this.game.fallStep;
                this.game.fallStep += 3;
                this.game.playerSprites[a].velocity -= 5.0f;
            }
        }

        // aimTimer 10 holds while aiming. Values 1 to 9 count down by one per frame, so the 5
        // set on release expires after five frames.
        if (this.game.aimTimer != 0) {
            if (this.game.aimTimer < 10) {
                this.game.aimTimer--;
            }
        }
        // Each block draws only for its own level, but all five run on every frame. enemyScale
        // therefore grows by up to 0.1 per frame until it passes 1.02, and live enemies are drawn
        // scaled by enemyScale. Each block has its own catch, so a zero-size scale skips only the
        // rest of that block.
        if (GameConfig.state != 15 && GameConfig.state != 16 && GameConfig.state != 6) {
            try {
                if (this.game.enemyScale < 1.02f) {
                    this.game.enemyScale += 0.02f;
                }
                if (this.game.level == 1) {
                    for (int i = 0; i < this.game.enemyCount - 1; i++) {
                        if (this.game.enemySprites[i].state == 0) {
                            // Each live enemy is drawn from villainImgs at enemyScale, through a
                            // new scaleImage copy on every frame.
                            this.drawAtPixel(g, this.scaleImage(this.game.villainImgs[this.game.enemySprites[i].imageIndex], this.game.enemyScale, this.game.enemyScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                            // The bars under each live enemy track villainCount: barImgs[0]
                            // appears once it is at most the level number, and barImgs[1] widens
                            // as it falls further. On level 1 the only step is width 4 at
                            // villainCount 0.
                            if (this.game.villainCount <= 1) this.drawAtPixel(g, this.game.barImgs[0], this.game.enemySprites[i].x + this.game.scrollX - 5.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                            if (this.game.villainCount <= 0) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 4, 1), this.game.enemySprites[i].x + this.game.scrollX - 5.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                        } else if (this.game.enemySprites[i].state < 20) {
                            // A dying enemy sets scoreBonus to 2, so hits on other sprites score
                            // 500 until the next release rerolls it to 0 or 1.
                            this.game.scoreBonus = 2; this.game.followUpTimer = 0; this.game.enemySprites[i].state++;
                            this.game.enemySprites[i].y = this.game.enemySprites[i].y + this.game.fallStep;
                            // Enemies add 1 per frame to the same fallStep the player hop adds 3
                            // to, so a frame where both run moves fallStep by 4. velocity grows by
                            // 5 per frame while dying.
                            this.game.enemySprites[i].velocity += 5.0f; this.game.fallStep++;
                            // A dying enemy shrinks by 0.02 per frame, and at 0 or below the scale
                            // restarts at 1.0 (0.98 on level 5). Release sets dyingScale to 0, so
                            // the first dying frame gives -0.02, which wraps to 1.0. A scale small
                            // enough to truncate a size to 0 throws inside scaleImage and ends
                            // this block for the frame.
                            if (this.game.dyingScale <= 1.0f) { this.game.dyingScale -= 0.02f;
                                if (this.game.dyingScale <= 0.0f) { this.game.dyingScale = 1.0f; } }
                            // Dying enemies take villainImgsAlt at the same imageIndex, so
                            // villainImgsAlt needs an entry for every index used in villainImgs.
                            this.drawAtPixel(g, this.scaleImage(this.game.villainImgsAlt[this.game.enemySprites[i].imageIndex], this.game.dyingScale, this.game.dyingScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                        }
                    }
                }
            } catch (ArithmeticException e) {}
            
            try {
                if (this.game.enemyScale < 1.02f) {
                    this.game.enemyScale += 0.02f;
                }
                if (this.game.level == 2) {
                    for (int i = 0; i < this.game.enemyCount - 1; i++) {
                        if (this.game.enemySprites[i].state == 0) {
                            this.drawAtPixel(g, this.scaleImage(this.game.villainImgs[this.game.enemySprites[i].imageIndex], this.game.enemyScale, this.game.enemyScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                            if (this.game.villainCount <= 2) this.drawAtPixel(g, this.game.barImgs[0], this.game.enemySprites[i].x + this.game.scrollX - 5.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                            if (this.game.villainCount <= 1) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 2, 1), this.game.enemySprites[i].x + this.game.scrollX - 10.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                            if (this.game.villainCount <= 0) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 4, 1), this.game.enemySprites[i].x + this.game.scrollX - 10.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                        } else if (this.game.enemySprites[i].state < 20) {
                            this.game.scoreBonus = 2; this.game.followUpTimer = 0; this.game.enemySprites[i].state++;
                            this.game.enemySprites[i].y = this.game.enemySprites[i].y + this.game.fallStep;
                            this.game.enemySprites[i].velocity += 5.0f; this.game.fallStep++;
                            if (this.game.dyingScale <= 1.0f) { this.game.dyingScale -= 0.02f;
                                if (this.game.dyingScale <= 0.0f) { this.game.dyingScale = 1.0f; } }
                            this.drawAtPixel(g, this.scaleImage(this.game.villainImgsAlt[this.game.enemySprites[i].imageIndex], this.game.dyingScale, this.game.dyingScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                        }
                    }
                }
            } catch (ArithmeticException e) {}
            try {
                if (this.game.enemyScale < 1.02f) {
                    this.game.enemyScale += 0.02f;
                }
                if (this.game.level == 3) for (int i = 0; i < this.game.enemyCount - 1; i++) {
                    if (this.game.enemySprites[i].state == 0) {
                        this.drawAtPixel(g, this.scaleImage(this.game.villainImgs[this.game.enemySprites[i].imageIndex], this.game.enemyScale, this.game.enemyScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                        if (this.game.villainCount <= 3) this.drawAtPixel(g, this.game.barImgs[0], this.game.enemySprites[i].x + this.game.scrollX - 5.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                        if (this.game.villainCount <= 2) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 1.5, 1), this.game.enemySprites[i].x + this.game.scrollX - 13.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                        if (this.game.villainCount <= 1) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 2.5, 1), this.game.enemySprites[i].x + this.game.scrollX - 10.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                        if (this.game.villainCount <= 0) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 4, 1), this.game.enemySprites[i].x + this.game.scrollX - 5.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                    } else if (this.game.enemySprites[i].state < 20) {
                        this.game.scoreBonus = 2; this.game.followUpTimer = 0; this.game.enemySprites[i].state++;
                        this.game.enemySprites[i].y = this.game.enemySprites[i].y + this.game.fallStep;
                        this.game.enemySprites[i].velocity += 5.0f; this.game.fallStep++;
                        if (this.game.dyingScale <= 1.0f) { this.game.dyingScale -= 0.02f; if (this.game.dyingScale <= 0.0f) { this.game.dyingScale = 1.0f; } }
                        this.drawAtPixel(g, this.scaleImage(this.game.villainImgsAlt[this.game.enemySprites[i].imageIndex], this.game.dyingScale, this.game.dyingScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                    }
                }
            } catch (ArithmeticException e) {}
            
            try {
            if (this.game.enemyScale < 1.02f) {
                this.game.enemyScale += 0.02f;
            }
            if (this.game.level == 4) for (int i = 0; i < this.game.enemyCount - 1; i++) {
                if (this.game.enemySprites[i].state == 0) {
                    this.drawAtPixel(g, this.scaleImage(this.game.villainImgs[this.game.enemySprites[i].imageIndex], this.game.enemyScale, this.game.enemyScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                    // Example for level 4: villainCount 4 shows barImgs[0], then barImgs[1] at
                    // widths 1, 2, 3 and 4 as the count falls to 3, 2, 1 and 0, each with its own
                    // x shift.
                    if (this.game.villainCount <= 4) this.drawAtPixel(g, this.game.barImgs[0], this.game.enemySprites[i].x + this.game.scrollX - 5.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.8f);
                    if (this.game.villainCount <= 3) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 1, 1), this.game.enemySprites[i].x + this.game.scrollX - 16f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.8f);
                    if (this.game.villainCount <= 2) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 2, 1), this.game.enemySprites[i].x + this.game.scrollX - 11f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.8f);
                    if (this.game.villainCount <= 1) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 3, 1), this.game.enemySprites[i].x + this.game.scrollX - 9f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.8f);
                    if (this.game.villainCount <= 0) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 4, 1), this.game.enemySprites[i].x + this.game.scrollX - 5.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.8f);
                } else if (this.game.enemySprites[i].state < 20) {
                    this.game.scoreBonus = 2; this.game.followUpTimer = 0; this.game.enemySprites[i].state++;
                    this.game.enemySprites[i].y = this.game.enemySprites[i].y + this.game.fallStep;
                    this.game.enemySprites[i].velocity += 5.0f; this.game.fallStep++;
                    if (this.game.dyingScale <= 1.0f) { this.game.dyingScale -= 0.02f; if (this.game.dyingScale <= 0.0f) { this.game.dyingScale = 1.0f; } }
                    this.drawAtPixel(g, this.scaleImage(this.game.villainImgsAlt[this.game.enemySprites[i].imageIndex], this.game.dyingScale, this.game.dyingScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                }
            }
            } catch (ArithmeticException e) {}
            
            try {
            if (this.game.enemyScale < 1.02f) {
                this.game.enemyScale += 0.02f;
            }
            if (this.game.level == 5) for (int i = 0; i < this.game.enemyCount - 1; i++) {
                if (this.game.enemySprites[i].state == 0) {
                    this.drawAtPixel(g, this.scaleImage(this.game.villainImgs[this.game.enemySprites[i].imageIndex], this.game.enemyScale, this.game.enemyScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                    if (this.game.villainCount <= 5) this.drawAtPixel(g, this.game.barImgs[0], this.game.enemySprites[i].x + this.game.scrollX - 5.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                    // Level 5 widens barImgs[1] in steps of 0.8, from 0.8 at villainCount 4 to 4
                    // at villainCount 0.
                    if (this.game.villainCount <= 4) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], .8, 1), this.game.enemySprites[i].x + this.game.scrollX - 20f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                    if (this.game.villainCount <= 3) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 1.6, 1), this.game.enemySprites[i].x + this.game.scrollX - 15f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                    if (this.game.villainCount <= 2) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 2.4, 1), this.game.enemySprites[i].x + this.game.scrollX - 12f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                    if (this.game.villainCount <= 1) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 3.2, 1), this.game.enemySprites[i].x + this.game.scrollX - 9f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                    if (this.game.villainCount <= 0) this.drawAtPixel(g, this.scaleImage(this.game.barImgs[1], 4, 1), this.game.enemySprites[i].x + this.game.scrollX - 5.0f, this.game.enemySprites[i].y + GameConfig.spriteOffset + GameConfig.spriteOffset * 0.7f);
                } else if (this.game.enemySprites[i].state < 20) {
                    this.game.scoreBonus = 2; this.game.followUpTimer = 0; this.game.enemySprites[i].state++;
                    this.game.enemySprites[i].y = this.game.enemySprites[i].y + this.game.fallStep;
                    this.game.enemySprites[i].velocity += 5.0f; this.game.fallStep++;
                    if (this.game.dyingScale <= 1.0f) { this.game.dyingScale -= 0.02f; if (this.game.dyingScale <= 0.0f) { this.game.dyingScale = 0.98f; } }
                    this.drawAtPixel(g, this.scaleImage(this.game.villainImgsAlt[this.game.enemySprites[i].imageIndex], this.game.dyingScale, this.game.dyingScale), this.game.enemySprites[i].x + this.game.scrollX, this.game.enemySprites[i].y + GameConfig.spriteOffset);
                }
            }
            } catch (ArithmeticException e) {}
        }
        
        // flightEndTimer resets to 0 when a flight ends and updateGame counts it up, so this runs
        // once, four frames later. It pans left for followUp 1 and right for followUp 2. In
        // states 13 and 16 it launches instead, which parks the ball and pans right.
        if (this.game.flightEndTimer == 4) {
            this.game.flightEndTimer++;
            if (GameConfig.state != 13 && GameConfig.state != 16) {
                if (this.game.followUp == 1) {
                    this.game.scrollVelocity = -GameConfig.scrollSpeed;
                } else if (this.game.followUp == 2) {
                    this.game.scrollVelocity = GameConfig.scrollSpeed;
                }
            } else {
                this.launchBall();
            }
        }
        switch (GameConfig.state) {
        case 4:
            // State 4 draws the pause popup over a scene that was not stepped this frame, because
            // updateGame was skipped above.
            drawPaused(g);
            break;
        case 5:
        case 6:
            // tick, slowTick and frameCount advance the same way they do in drawPaused.
            tick++;
            if (this.tick % 8 == 0) this.slowTick++;
            if (this.slowTick % 8 == 0) this.game.frameCount++;
            this.drawAt(g, this.game.popupBarImg, 0, 0);
            // State 5 calls playGoMusic and shows gameOverImg. State 6 calls playGwMusic and shows
            // congratsImg, and only state 5 gets the second button.
            if (GameConfig.state == 5) {
                this.game.playGoMusic();
                this.game.stopBgMusic();
                this.game.stopGwMusic();
                this.drawAt(g, this.game.gameOverImg, 0, 0);
            } else {
                this.game.playGwMusic();
                this.game.stopBgMusic();
                this.game.stopGoMusic();
                this.drawAt(g, this.game.congratsImg, 0, 0);
            }
            this.drawScaled(g, this.game.unlockOneImg, 0.80f, -0.30f, -0.37f);
            this.drawScaled(g, this.game.menuBtn, 0.80f, -0.30f, -0.37f);
            if (GameConfig.state == 5) {
                this.drawScaled(g, this.game.unlockOneImg, 0.80f, 0.30f, -0.37f);
                this.drawScaled(g, this.game.retryBtn, 0.80f, 0.30f, -0.37f);
            }
            // selectedItem 1 marks the left button and 2 the right one. 2 is honoured only in
            // state 5, the only state where handlePointer sets it for this popup.
            if (this.game.selectedItem == 1) { // MENU
                this.blinkTick++;
                if (this.blinkTick % 2 == 0) this.drawAt(g, this.game.unlockTwoImg, -0.30f, -0.37f);
                this.drawAt(g, this.game.menuBtn, -0.30f, -0.37f);
            } else if (this.game.selectedItem == 2 && GameConfig.state == 5) { // RESTART
                this.blinkTick++;
                if (this.blinkTick % 2 == 0) this.drawAt(g, this.game.unlockTwoImg, 0.30f, -0.37f);
                this.drawAt(g, this.game.retryBtn, 0.30f, -0.37f);
            }
            break;
        case 12:
            if (this.game.scrollX + this.game.scrollVelocity < GameConfig.designWidth - this.game.worldWidth) {
                GameConfig.state = 5;
            }
            break;
        case 13:
        case 16:
            // The cleared-level pan ends at the right end (scrollX + scrollVelocity >= 0). State 13
            // then goes to the level-won popup, state 15, and state 16 goes to state 6.
            if (this.game.scrollX + this.game.scrollVelocity >= 0.0f) {
                if (GameConfig.state == 13) {
                    GameConfig.state = 15;
                } else {
                    GameConfig.state = 6;
                }
            }
            break;
        case 15:
            // savedScore is refreshed on every frame of state 15 as score plus timeLeft. Retry from
            // game over restores it.
            this.game.savedScore = this.game.score + this.game.timeLeft;
            tick++;
            if (this.tick % 8 == 0) this.slowTick++;
            if (this.slowTick % 8 == 0) this.game.frameCount++;
            this.drawAt(g, this.game.popupBarImg, 0, 0);
            this.drawAt(g, this.game.levelWinImg, 0, 0);
            this.game.playGwMusic();
            this.game.stopBgMusic();
            this.game.stopGoMusic();
            this.drawScaled(g, this.game.unlockOneImg, 0.80f, -0.30f, -0.37f);
            this.drawScaled(g, this.game.menuBtn, 0.80f, -0.30f, -0.37f);
            this.drawScaled(g, this.game.unlockOneImg, 0.80f, 0.30f, -0.37f);
            this.drawScaled(g, this.game.nextLevelBtn, 0.80f, 0.30f, -0.37f);
            // The button ids here, 1 and 3, are the values handlePointer sets in its state 15
            // case.
            switch (this.game.selectedItem) {
            case 1: // MENU
                this.blinkTick++;
                if (this.blinkTick % 2 == 0) this.drawAt(g, this.game.unlockTwoImg, -0.30f, -0.37f);
                this.drawAt(g, this.game.menuBtn, -0.30f, -0.37f);
                break;
            case 3: // NEXT
                this.blinkTick++;
                if (this.blinkTick % 2 == 0) this.drawAt(g, this.game.unlockTwoImg, 0.30f, -0.37f);
                this.drawAt(g, this.game.nextLevelBtn, 0.30f, -0.37f);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // In-play buttons: the sound toggle at (-0.20, -0.80) and pause at (0.20, -0.80), the
        // points handlePointer tests in state 7. The sound image index is 0 while sound is on and
        // 1 while it is off.
        if (GameConfig.state == 7) {
            this.drawAt(g, this.game.unlockOneImg, -0.20f, -0.80f);
            if (!GameConfig.soundOn) {
                this.game.stopBgMusic();
                this.game.stopGoMusic();
                this.game.stopGwMusic();
            }
            this.drawAt(g, this.game.soundImgs[GameConfig.soundOn ? 0 : 1], -0.20f, -0.80f);
            this.drawAt(g, this.game.unlockOneImg, 0.20f, -0.80f);
            this.drawAt(g, this.game.pauseImg, 0.20f, -0.80f);
            // The marked button is redrawn at 1.2 times size over unlockTwoImg.
            switch (this.game.selectedItem) {
            case 1:
                this.drawScaled(g, this.game.unlockTwoImg, 1.2f, -0.20f, -0.80f);
                this.drawScaled(g, this.game.soundImgs[GameConfig.soundOn ? 0 : 1], 1.2f, -0.20f, -0.80f);
                break;
            case 2:
                this.drawScaled(g, this.game.unlockTwoImg, 1.2f, 0.20f, -0.80f);
                this.drawScaled(g, this.game.pauseImg, 1.2f, 0.20f, -0.80f);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Routes a touch by GameConfig.state. Action 1 marks the button under the finger in
     * selectedItem and action 2 acts, either on that mark or on a fresh hit test at the lift
     * point, depending on the state. In state 7, actions 1 and 3 also aim and action 2 fires.
     * Returns true in every case.
     */
    public final boolean handlePointer(int action, int x, int y) {
        switch (GameConfig.state) {
        case 1:
            // Main menu touches are handled by handleTouch on the game object.
            this.game.handleTouch(action, x, y);
            break;
        case 2:
        case 10:
        case 11:
            if (action == 1) {
                this.game.selectedItem = 0;
                // hitTest takes half-extents, so passing the back image's full width and height
                // accepts touches up to one whole image size from its centre on each axis.
                if (hitTest(this.toPixelX(+0.88f), this.toPixelY(-0.8f), this.game.backImg.getWidth(), this.game.backImg.getHeight(), x, y, 0.05f)) {
                    this.game.selectedItem = 100;
                }
            }
            if (action == 2) {
                if (hitTest(this.toPixelX(+0.88f), this.toPixelY(-0.8f), this.game.backImg.getWidth(), this.game.backImg.getHeight(), x, y, 0.05f)) {
                    // Back from the high score page (state 11) returns to the main menu. From the
                    // help or about page it returns to the options screen, state 17.
                    if (GameConfig.state == 11)
                        GameConfig.state = 1;
                    else
                        GameConfig.state = 17;
                }
                this.game.selectedItem = 0;
            }
            break;

        case 3: {
            int n = this.game.saveData.readLevel();
            if (action == 1) {
                this.game.selectedItem = 0;
                if (hitTest(this.toPixelX(+0.88f), this.toPixelY(-0.8f), this.game.backImg.getWidth(), this.game.backImg.getHeight(), x, y, 0.05f)) {
                    this.game.selectedItem = 100;
                }
                // A press marks slot i as selectedItem i + 1. Where boxes overlap, the later slot
                // wins, because the loop keeps the last match.
                for (int i = 0; i < 5; i++) {
                    if (hitTest(this.toPixelX(-0.75f + (i % 5) * 0.36f), this.toPixelY(i < 5 ? 0.4f : -0.5f), this.game.unlockImg.getWidth() / 2, this.game.unlockImg.getHeight() / 2, x, y, 0.05f)) {
                        this.game.selectedItem = i + 1;
                    }
                }
            }
            if (action == 2) {
                if (hitTest(this.toPixelX(+0.88f), this.toPixelY(-0.8f), this.game.backImg.getWidth(), this.game.backImg.getHeight(), x, y, 0.05f)) {
                    GameConfig.state = 1;
                    this.game.level1Moves = 0;
                }
                for (int i = 0; i < 5; i++) {
                    // A release starts a level only if it is unlocked, that is n >= its level
                    // number. Example: with n 2 on page 0, slots 0 and 1 start levels 1 and 2, and
                    // slot 2 does nothing.
                    if (hitTest(this.toPixelX(-0.75f + (i % 5) * 0.36f), this.toPixelY(i < 5 ? 0.4f : -0.5f), this.game.unlockImg.getWidth() / 2, this.game.unlockImg.getHeight() / 2, x, y, 0.05f)
                            && n >= i + 1 + pageIndex * 5) {
                        // level selected
                        this.game.level = i + 1 + pageIndex * 5;
                        // The run starts from resetLevel with score and savedScore at 0. scoreSlot
                        // points at the last best-score entry, the one saveScores replaces first.
                        this.game.resetLevel();
                        GameConfig.state = 14;
                        this.game.score = 0;
                        this.game.savedScore = 0;
                        this.game.scoreSlot = this.game.bestScores.length - 1;
                        // A level starts in state 14, the scroll moving left at introScrollSpeed.
                        this.game.scrollVelocity = -GameConfig.introScrollSpeed;
                    }
                }
                this.game.selectedItem = 0;
            }
            break;
        }

        case 4:
            if (action == 1) {
                this.game.selectedItem = 0;
                if (hitTest(this.toPixelX(-0.30f), this.toPixelY(-0.37f), this.game.menuBtn.getWidth() / 2, this.game.menuBtn.getHeight() / 2, x, y, 0.05f)) {
                    this.game.selectedItem = 1;
                }
                if (hitTest(this.toPixelX(+0.30f), this.toPixelY(-0.37f), this.game.playBtn.getWidth() / 2, this.game.playBtn.getHeight() / 2, x, y, 0.05f)) {
                    this.game.selectedItem = 2;
                }
            }
            if (action == 2) {
                // Release acts on the button marked at press, not on where the finger lifts. Menu
                // goes to the level grid, state 3, and Play returns to state 7.
                if (this.game.selectedItem == 1) {
                    GameConfig.state = 3;
                } else if (this.game.selectedItem == 2) { // Play
                    GameConfig.state = 7;
                }
                this.game.selectedItem = 0;
            }
            break;

        case 5:
        case 6:
            if (action == 1) {
                this.game.selectedItem = 0;
                if (hitTest(this.toPixelX(-0.30f), this.toPixelY(-0.37f), this.game.backImg.getWidth() / 2, this.game.backImg.getHeight() / 2, x, y, 0.05f)) {
                    this.game.selectedItem = 1;
                }
                if (GameConfig.state == 5 &&
                    hitTest(this.toPixelX(+0.30f), this.toPixelY(-0.37f), this.game.backImg.getWidth() / 2, this.game.backImg.getHeight() / 2, x, y, 0.05f)) {
                    this.game.selectedItem = 2;
                }
            }
            if (action == 2) {
                // Unlike state 4, release here tests the lift point again, so the mark from the
                // press only affects what is drawn.
                if (hitTest(this.toPixelX(-0.30f), this.toPixelY(-0.37f), this.game.backImg.getWidth() / 2, this.game.backImg.getHeight() / 2, x, y, 0.05f)) { // Menu
                    GameConfig.state = 1;
                    this.game.resetLevel();
                    this.game.aimTimer = 0;
                }
                if (GameConfig.state == 5 &&
                    hitTest(this.toPixelX(+0.30f), this.toPixelY(-0.37f), this.game.backImg.getWidth() / 2, this.game.backImg.getHeight() / 2, x, y, 0.05f)) { // Play again
                    // Retry restores savedScore, the score recorded while the previous level's win
                    // popup was up, and replays the level from the state 14 intro pan.
                    this.game.score -= this.game.timeLeft;
                    this.game.resetLevel();
                    this.game.score = this.game.savedScore;
                    this.game.aimTimer = 0;
                    GameConfig.state = 14;
                }
                this.game.selectedItem = 0;
            }
            break;

        case 7: {
            // The touch point and gun origin are refreshed on every event, button touches
            // included, so aim and release measure from the sprite's current position.
            touchX = x;
            touchY = y - GameConfig.spriteOffset;
            // The player gun offset tables are indexed by playerIndex directly, while the enemy
            // tables in prepareLaunch wrap modulo their length.
            originX = this.game.playerSprites[this.game.playerIndex].x + GameConfig.playerGunOffsetX[this.game.playerIndex];
            originY = this.game.playerSprites[this.game.playerIndex].y + GameConfig.playerGunOffsetY[this.game.playerIndex];

            if (action == 1) {
                this.game.selectedItem = 0;
                if (hitTest(this.toPixelX(-0.20f), this.toPixelY(-0.80f), this.game.soundImgs[0].getWidth() / 2, this.game.soundImgs[0].getHeight() / 2, x, y, 0.05f)) {
                    this.game.selectedItem = 1;
                }
                if (hitTest(this.toPixelX(+0.20f), this.toPixelY(-0.80f), this.game.soundImgs[0].getWidth() / 2, this.game.soundImgs[0].getHeight() / 2, x, y, 0.05f)) {
                    this.game.selectedItem = 2;
                }
            }

            if (action == 2 && !this.game.releaseTaken) {
                // Each taken release rerolls scoreBonus to 0 or 1, which clears the 2 that dying
                // enemies set. Pause runs saveScores before entering state 4.
                this.game.scoreBonus = this.game.random.nextInt(2);
                switch (this.game.selectedItem) {
                case 1: // Sound
                    GameConfig.soundOn = !GameConfig.soundOn;
                    break;
                case 2: // Pause
                    this.saveScores();
                    GameConfig.state = 4;
                    this.game.stopBgMusic();
                    this.game.stopGoMusic();
                    this.game.stopGwMusic();
                    break;
                default:
                    break;
                }
                this.game.selectedItem = 0;
                this.game.releaseTaken = true;
            }

            // Touches outside the band from y 81 to 396 skip aiming and firing and clear the aim
            // dots instead.
            if (y < 397 && y > 80) {
                if (!this.game.aimTaken) {
                    switch (action) {
                    case 1:
                    case 3:
                        // Aiming is ignored once a shot is locked. aimTimer 10 marks that an
                        // aim has happened, which the release branch requires.
                        if (!this.game.pointerLocked) {
                            this.game.aimTimer = 10;
                            dragging = true;
                            // The angle from Bird.angleTo, in radians, is turned into degrees and
                            // folded: a non-negative a gives |a - 180| and a negative a gives -(a
                            // + 180). Example: 100 gives 80 and -100 gives -80.
                            this.game.playerSprites[this.game.playerIndex].angle = (float) Bird.angleTo(this.touchX - this.originX, this.touchY - this.originY);
                            this.game.playerSprites[this.game.playerIndex].angle = (float) Math.toDegrees(this.game.playerSprites[this.game.playerIndex].angle);
                            if (this.game.playerSprites[this.game.playerIndex].angle >= 0.0f) {
                                this.game.playerSprites[this.game.playerIndex].angle = Math.abs(this.game.playerSprites[this.game.playerIndex].angle - 180.0f);
                            } else {
                                this.game.playerSprites[this.game.playerIndex].angle = -(this.game.playerSprites[this.game.playerIndex].angle + 180.0f);
                            }
                            // This clamp gives 75 to 88, and the later clamp at 80 then caps it,
                            // so after an aim the stored angle lies between 75 and 80.
                            if (this.game.playerSprites[this.game.playerIndex].angle >= 88.0f) {
                                this.game.playerSprites[this.game.playerIndex].angle = 88.0f;
                            }
                            if (this.game.playerSprites[this.game.playerIndex].angle <= 75.0f) {
                                this.game.playerSprites[this.game.playerIndex].angle = 75.0f;
                            }

                            float dx = this.touchX - this.originX;
                            float dy = this.touchY - this.originY;
                            // One dot per 12 pixels of drag. Example: a drag of (60, -80) is 100
                            // pixels long, which gives 8 dots.
                            this.game.aimDotCount = (int) (Math.sqrt(dx * dx + dy * dy) / 12.0);
                            double angle = Bird.angleTo(dy, dx);
                            // The step between dots is the dot count times the unit direction, so
                            // longer drags give both more dots and wider spacing. Example: 8 dots
                            // are spaced 8 apart.
                            this.game.aimStepX = (float) (this.game.aimDotCount * Math.cos(angle));
                            this.game.aimStepY = (float) (this.game.aimDotCount * Math.sin(angle));

                            if (this.game.playerSprites[this.game.playerIndex].angle >= 80.0F) {
                                this.game.playerSprites[this.game.playerIndex].angle = 80.0F;
                            }
                            if (this.game.playerSprites[this.game.playerIndex].angle <= 40.0F) {
                                this.game.playerSprites[this.game.playerIndex].angle = 40.0F;
                            }

                            float gunX = this.game.playerSprites[this.game.playerIndex].x + GameConfig.playerGunOffsetX[this.game.playerIndex];
                            float gunY = this.game.playerSprites[this.game.playerIndex].y + GameConfig.playerGunOffsetY[this.game.playerIndex];

                            // Muzzle offset: the vector (25, 25) rotated by angle + 42 degrees.
                            // Example: angle 78 gives 120 degrees, cos -0.5 and sin 0.866, so
                            // offsetX is -34.15 and offsetY is 9.15. The first dot then sits 34.15
                            // right of the anchor and 9.15 + lift above it.
                            float offsetX = (float) (25.0 * Math.cos(Math.toRadians(this.game.playerSprites[this.game.playerIndex].angle + 42.0F)) - 25.0 * Math.sin(Math.toRadians(this.game.playerSprites[this.game.playerIndex].angle + 42.0F)));
                            float offsetY = (float) (25.0 * Math.cos(Math.toRadians(this.game.playerSprites[this.game.playerIndex].angle + 42.0F)) + 25.0 * Math.sin(Math.toRadians(this.game.playerSprites[this.game.playerIndex].angle + 42.0F)));
                            // lift is half the player image height plus a quarter of the gun image
                            // height, each in integer division.
                            float lift = this.game.playerImgs[0].getHeight() / 2 + this.game.userGunImg.getHeight() / 4;

                            this.game.aimDotX[0] = gunX - offsetX;
                            this.game.aimDotY[0] = gunY - offsetY - lift;
                            this.game.aimStepY += 0.25f;

                            // Each dot after the first follows the previous one by the current
                            // step. aimDotX and aimDotY must hold aimDotCount entries.
                            for (int i = 1; i < this.game.aimDotCount; i++) {
                                this.game.aimDotX[i] = this.game.aimDotX[i - 1] + this.game.aimStepX;
                                this.game.aimDotY[i] = this.game.aimDotY[i - 1] + this.game.aimStepY;
                                this.game.aimStepY += 0.25f;
                            }
                        }
                        break;
                    case 2:
                        // Fires only after an aim (aimTimer set) and while no shot is locked.
                        // pointerLocked then blocks aiming and firing until resetBall clears it.
                        if (!this.game.pointerLocked && this.game.aimTimer > 0) {
                            // Integer division: drags shorter than 20 pixels give shotPower 0,
                            // and such a shot does not fall.
                            int distance = (int) Math.sqrt((touchX - this.originX) * (touchX - this.originX) + (touchY - this.originY) * (touchY - this.originY));
                            this.game.shotPower = distance / 20;
                            this.game.pointerLocked = true;
                            float dx = this.touchX - this.originX;
                            float dy = this.touchY - this.originY;
                            // Speed is drag length / 12, the same number the aim path uses as its
                            // dot count, so the preview's first step matches the shot's velocity
                            // apart from the int truncation of the count.
                            float speed = (float) Math.sqrt(dx * dx + dy * dy) / 12.0F;
                            double angle = Bird.angleTo(dy, dx);
                            this.game.balls[0].vx = (float) (speed * Math.cos(angle));
                            this.game.balls[0].vy = (float) (speed * Math.sin(angle));

                            this.game.shotsFired++;
                            // The release clamp allows 60 to 80, but after an aim the angle
                            // already lies between 75 and 80.
                            if (this.game.playerSprites[this.game.playerIndex].angle >= 80.0F) {
                                this.game.playerSprites[this.game.playerIndex].angle = 80.0F;
                            }
                            if (this.game.playerSprites[this.game.playerIndex].angle <= 60.0F) {
                                this.game.playerSprites[this.game.playerIndex].angle = 60.0F;
                            }
                            float gunX = this.game.playerSprites[this.game.playerIndex].x + GameConfig.playerGunOffsetX[this.game.playerIndex];
                            float gunY = this.game.playerSprites[this.game.playerIndex].y + GameConfig.playerGunOffsetY[this.game.playerIndex];

                            // The ball starts at the gun point minus the vector (30, 30) rotated
                            // by angle + 42 degrees, a little further out than the 25 used for the
                            // first aim dot.
                            float offsetX = (float) (30.0 * Math.cos(Math.toRadians(this.game.playerSprites[this.game.playerIndex].angle + 42.0F)) - 30.0 * Math.sin(Math.toRadians(this.game.playerSprites[this.game.playerIndex].angle + 42.0F)));
                            float offsetY = (float) (30.0 * Math.cos(Math.toRadians(this.game.playerSprites[this.game.playerIndex].angle + 42.0F)) + 30.0 * Math.sin(Math.toRadians(this.game.playerSprites[this.game.playerIndex].angle + 42.0F)));

                            // trailX[0] and trailY[0] take the start point, with trailY raised by
                            // the same lift as the aim dots. The ball itself starts without the
                            // lift.
                            this.game.trailX[0] = this.game.balls[0].x = gunX - offsetX;
                            this.game.trailY[0] = this.game.balls[0].y = gunY - offsetY;
                            float lift = this.game.playerImgs[0].getHeight() / 2 + this.game.userGunImg.getHeight() / 4;
                            this.game.trailY[0] = gunY - offsetY - lift;
                            this.game.scrollVelocity = -this.game.balls[0].vx;
                            this.game.followUp = 0;
                            this.game.fallStep = -20;
                            // 0 makes the first dying frame wrap dyingScale to 1.0 in drawScene.
                            this.game.dyingScale = 0.0f;

                            this.game.aimTimer = 5;
                            this.game.shotTicks = 0;
                            this.game.aimDotCount = 0;
                        }
                        this.game.selectedItem = 0;
                        break;
                    default:
                        break;
                    }
                    this.game.aimTaken = true;
                }
                break;
            }
            this.game.aimDotCount = 0;
            break;
        }

        case 15:
            if (action == 1) {
                this.game.selectedItem = 0;
                if (hitTest(this.toPixelX(-0.30f), this.toPixelY(-0.37f), this.game.menuBtn.getWidth() / 2, this.game.menuBtn.getHeight() / 2, x, y, 0.05f)) {
                    this.game.selectedItem = 1;
                }
                if (hitTest(this.toPixelX(+0.30f), this.toPixelY(-0.37f), this.game.nextLevelBtn.getWidth() / 2, this.game.menuBtn.getHeight() / 2, x, y, 0.05f)) {
                    this.game.selectedItem = 3;
                    // Every press over Next multiplies timeLeft by 5. Next then adds timeLeft to
                    // the score, so timeLeft 2 pressed once adds 10.
                    this.game.timeLeft = this.game.timeLeft * 5;
                }
            }
            if (action == 2) {
                switch (this.game.selectedItem) {
                case 1:
                    GameConfig.state = 3;
                    break;
                case 3: // Next level
                    // Next advances only below level 5. On level 5 the release does nothing and
                    // the popup stays.
                    if (this.game.level < 5) {
                        this.game.level++;
                        this.game.score += this.game.timeLeft;
                        this.game.resetLevel();
                        GameConfig.state = 14;
                    }
                    break;
                default:
                    break;
                }
                this.game.selectedItem = 0;
            }
            break;

        case 17: {
            // The help and about boxes both use half the New Game image's size as their
            // half-extents.
            float w = this.game.newGameImgs[0].getWidth() / 2;
            float h = this.game.newGameImgs[0].getHeight() / 2;

            if (action == 1) {
                if (hitTest(this.toPixelX(+0.40f), this.toPixelY(0.20f), w, h, x, y, 0.05f)) { // help
                    this.game.selectedItem = 1;
                }
                if (hitTest(this.toPixelX(+0.40f), this.toPixelY(-0.10f), w, h, x, y, 0.05f)) { // about
                    this.game.selectedItem = 2;
                }
                if (hitTest(this.toPixelX(+0.88f), this.toPixelY(-0.8f), this.game.backImg.getWidth(), this.game.backImg.getHeight(), x, y, 0.05f)) {
                    this.game.selectedItem = 100;
                }
            }

            if (action == 2) {
                switch (this.game.selectedItem) {
                case 1: // Help
                    GameConfig.state = 2;
                    break;
                case 2: // About
                    GameConfig.state = 10;
                    break;
                case 100: // Main Menu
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
     * Pause popup: it advances the same counters as the other popups, then draws Menu on the left
     * and Play on the right at 0.8 scale. The marked button is redrawn at full size over a
     * blinking highlight.
     */
    private void drawPaused(Graphics g) {
        tick++;
        // Example: tick 16 advances slowTick. frameCount advances on every paint while slowTick is
        // a multiple of 8, including the first paints while slowTick is still 0.
        if (tick % 8 == 0) slowTick++;
        if (slowTick % 8 == 0) this.game.frameCount++;
        this.drawAt(g, this.game.popupBarImg, 0, 0);
        this.drawAt(g, this.game.pausedImg, 0, 0);
        this.drawScaled(g, this.game.unlockOneImg, 0.80f, -0.30f, -0.37f);
        this.drawScaled(g, this.game.menuBtn, 0.80f, -0.30f, -0.37f);
        this.drawScaled(g, this.game.unlockOneImg, 0.80f, 0.30f, -0.37f);
        this.drawScaled(g, this.game.playBtn, 0.80f, 0.30f, -0.37f);
        if (this.game.selectedItem == 1) { // Menu
            this.blinkTick++;
            if (this.blinkTick % 2 == 0) this.drawAt(g, this.game.unlockTwoImg, -0.30f, -0.37f);
            this.drawAt(g, this.game.menuBtn, -0.30f, -0.37f);
        } else if (this.game.selectedItem == 2) { // Play
            this.blinkTick++;
            if (this.blinkTick % 2 == 0) this.drawAt(g, this.game.unlockTwoImg, +0.30f, -0.37f);
            this.drawAt(g, this.game.playBtn, +0.30f, -0.37f);
        }
    }


    /**
     * Stores level + 1 as decimal text in record 1 of levelStore when it exceeds readLevel().
     * Example: finishing level 2 with 2 unlocked writes "3". setRecord needs record 1 to exist
     * already. Any failure is swallowed and leaves the stored value as it was. unlockedLevel is
     * re-read either way.
     */
    private void saveLevel() {
        nextLevel = this.game.level;
        this.nextLevel++;
        if (this.nextLevel > this.game.saveData.readLevel()) {
            // The level is written as decimal digit text, one byte per digit. Example: level 3
            // stored as "4" is one byte.
            byte[] bytes = new StringBuffer().append(nextLevel).toString().getBytes();
            try {
                this.game.saveData.levelStore.setRecord(1, bytes, 0, bytes.length);
            } catch (Exception e) {
            }
        }
        this.game.unlockedLevel = this.game.saveData.readLevel();
    }
    
    /**
     * The score replaces bestScores[scoreSlot] when it is higher. A run starts with the cursor on
     * the last slot, and the cursor follows the run's score through the sort, so one run keeps
     * one slot. The table is then sorted highest first and every slot is written.
     */
    public final void saveScores() {
        if (this.game.score > this.game.bestScores[this.game.scoreSlot]) {
            this.game.bestScores[this.game.scoreSlot] = this.game.score;
        }
        // bubble sort, highest first
        for (int i = 0; i < this.game.bestScores.length; i++) {
            for (int j = 0; j < this.game.bestScores.length - 1; j++) {
                if (this.game.bestScores[j + 1] > this.game.bestScores[j]) {
                    int swap = this.game.bestScores[j + 1];
                    this.game.bestScores[j + 1] = this.game.bestScores[j];
                    this.game.bestScores[j] = swap;
                    // Example: table [50, 30, 0] with the cursor on slot 2 and score 40 becomes
                    // [50, 30, 40]. The sort swaps slots 1 and 2 to give [50, 40, 30] and moves
                    // the cursor to 1.
                    if (this.game.scoreSlot == j + 1) this.game.scoreSlot = j;
                }
            }
        }
        for (int i = 0; i < this.game.bestScores.length; i++) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteArrayOutputStream);
                // Each score becomes the 4-byte big-endian int that DataOutputStream writes,
                // stored in record i + 1. If setRecord throws, for example because that record
                // does not exist, the catch skips that score and the loop goes on.
                dataOut.writeInt(this.game.bestScores[i]);
                dataOut.flush();
                byte[] data = byteArrayOutputStream.toByteArray();
                this.game.saveData.scoreStore.setRecord(i + 1, data, 0, data.length);
                byteArrayOutputStream.reset();
                byteArrayOutputStream.close();
                dataOut.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Box test, edges included: true when the point lies within w + tolerance of px and within h +
     * tolerance of py, so w and h act as half-extents. Example: box at (100, 100) with w 20, h 10
     * and tolerance 0 accepts (120, 110) and rejects (121, 100).
     */
    static boolean hitTest(float px, float py, float w, float h, float touchX, float touchY, float tolerance) {
        if (Math.abs(touchX - px) <= w + tolerance && Math.abs(touchY - py) <= h + tolerance)
            return true;
        return false;
    }

    /**
     * Maps -1 to 1 onto 0 to screenWidth, truncating to int. Example: -1 gives 0, 0 gives half the
     * width and 1 gives the full width, and values outside the range land off screen.
     */
    final int toPixelX(float x) {
        return (int) ((x + 1) * this.game.screenWidth / 2.0f);
    }

    /**
     * y is flipped: 1 is the top row and -1 the bottom. Example: 0.4 on a 320-pixel screen gives
     * (1 - 0.4) * 160 = 96.
     */
    final int toPixelY(float y) {
        return (int) ((1 - y) * this.game.screenHeight / 2.0f);
    }
    
    /**
     * Draws each character from fontDigits, one digit width apart and anchored at the top left.
     * Characters '0' to ':' map to indices 0 to 10, so ':' needs fontDigits[10]. Any other
     * character is skipped but still takes its slot's width.
     */
    private void drawDigitString(Graphics g, String str, int x, int y) {
        for (int i = 0; i < str.length(); i++) {
            int t = str.charAt(i);
            t -= '0';
            if (0 <= t && t < 11) {
                g.drawImage(this.game.fontDigits[t], x + i * this.game.fontDigits[0].getWidth(), y, 0);
            }
        }
    }

    /**
     * Cuts each digit from a strip of ten equal cells, cell c - '0', and centres it. State 3 uses
     * selectFontImg and other states use fontStripScore. Example: a 200-pixel strip gives 20-pixel
     * cells and x offsets of i * 195 / 10, that is 0, 19 and 39.
     */
    private void drawNumber(Graphics g, int n, int x, int y) {
        String str = new StringBuffer().append(n).toString();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (GameConfig.state == 3)
                g.drawRegion(this.game.selectFontImg,
                        ((c) - '0') * (this.game.selectFontImg.getWidth()) / 10,
                        0,
                        (this.game.selectFontImg.getWidth()) / 10,
                        (this.game.selectFontImg.getHeight()),
                        Sprite.TRANS_NONE,
                        x + i * (this.game.selectFontImg.getWidth() - 5) / 10,
                        y, Graphics.HCENTER | Graphics.VCENTER);
            else g.drawRegion(this.game.fontStripScore,
                        ((c) - '0') * (this.game.fontStripScore.getWidth()) / (10),
                        0,
                        (this.game.fontStripScore.getWidth()) / 10,
                        (this.game.fontStripScore.getHeight()),
                        Sprite.TRANS_NONE,
                        x + i * (this.game.fontStripScore.getWidth() - 5) / 10,
                        y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    // Nearest-neighbour resize.
    private static Image scaleImage(Image image, double x, double y) {
        int dw = image.getWidth();
        int dh = image.getHeight();
        // Target sizes truncate: factor 1.5 on a 21-pixel width gives 31. A factor that makes sx
        // or sy 0 makes the divisions below throw the ArithmeticException that drawScene catches.
        int sx = (int) (x * dw);
        int sy = (int) (y * dh);
        int[] sourceImage = new int[dw * dh];
        image.getRGB(sourceImage, 0, dw, 0, 0, dw, dh);
        int[] pixels = new int[sx * sy];
        // After a target row, q has already walked one source row (dw). yd adds the rest of the dh
        // / sy whole rows, and yr with yrr carries the remainder, adding one more source row
        // whenever the carry reaches sy.
        int yd = (dh / sy) * dw - dw;
        int yr = dh % sy;
        // Columns work the same way. Example: 40 wide down to 30 gives xd 1 and xr 10, so every
        // third target pixel skips one extra source pixel.
        int xd = dw / sx;
        int xr = dw % sx;
        int p = 0;
        int q = 0;
        int yrr = 0;
        for (int i = sy; i > 0; --i) {
            int xrr = 0;
            for (int k = sx; k > 0; --k) {
                pixels[p++] = sourceImage[q];
                q += xd;
                if ((xrr += xr) >= sx) {
                    xrr -= sx;
                    ++q;
                }
            }
            q += yd;
            if ((yrr += yr) >= sy) {
                yrr -= sy;
                q += dw;
            }
        }
        // The true flag makes createRGBImage keep the alpha bytes copied from getRGB, so
        // transparent pixels stay transparent.
        return Image.createRGBImage(pixels, sx, sy, true);
    }
}
