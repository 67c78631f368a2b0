import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the race scene. polyX and power are 4-element scratch arrays that
 * are rewritten by each polygon case before use.
 */
public class RaceCanvas
extends FullCanvas
{
    int[][] tiers;
    int lives;
    int[] offsets;
    int lift;
    int[] edgeFlags;
    int[] polyX;
    int[] pointerState;
    int mode;
    int lean;
    int[] power;
    int[] penaltyTimes;
    int[] carLaneIndex;
    int[] flagTable;
    int[] carAngles;
    int baseX;
    int screenWidth;
    int screenHeight;
    int boostActive;
    int shakeAmount;
    int walkFrame;
    int[] distanceTable;
    int[] drawOrder;
    int leftTimer;
    int armFrame;
    int[] spinAngle;
    int armStep;
    int blinkStep;
    int bestIndex;
    DirectGraphics directGraphics;
    int flagOffset;
    Image[] tileImages;
    int horizonY;
    Image[] carSprites;
    Random random;
    int currentLane;
    int[] distances;
    short[] cosTable;
    int[] carSpeeds;
    TextRenderer textRenderer;
    int lastPower;
    int[] drawnY;
    int levelIndex;
    int flashStep;
    int baseIndex;
    int crashAnim;
    int carCount;
    Image shadowImage;
    int difficulty;
    Image[] barImages;
    int drift;
    long nextEvent;
    int[] speed;

    // Draws the player's car and the roadside objects of every slot, in draw order.
    private void paintSlots(Graphics g, int w, int h) {
        int drawDist;
        for (int slot = 0; slot < this.carCount; ++slot) {
            // drawOrder maps a draw position to a slot. The slot number s also selects variants
            // through s & 3.
            int s = this.drawOrder[slot];
            // A lane index of -1 marks an empty slot.
            if (this.carLaneIndex[s] == -1) continue;
            drawDist = this.distances[s];
            int ranking = -1;
            if (s < 5) {
                if (drawDist >= 20 && drawDist < 300) {
                    // Only distances 20..299 have a screen row, which is why out-of-range
                    // distances are skipped. Distance 20 reads index 449 and distance 299 reads
                    // index 170. A -1 entry in distanceTable also hides the slot.
                    ranking = this.distanceTable[469 - drawDist];
                }
            } else if (drawDist >= 20 && drawDist < 300) {
                ranking = this.distanceTable[469 - drawDist];
            }
            if (ranking == -1) continue;
            int roadY = this.drawnY[ranking];
            switch (this.carLaneIndex[s]) {
                case 0: {
                    // A faster car sits slightly higher on screen. For example, speed 160 >> 5 = 5
                    // gives horizonY - 1.
                    int headroom = this.horizonY + 4 - (this.speed[0] >> 5);
                    // lives eases toward drift one pixel per frame, so the car body slides to a
                    // new lateral offset instead of jumping.
                    if (this.lives > this.drift) {
                        --this.lives;
                    } else if (this.lives < this.drift) {
                        ++this.lives;
                    }
                    g.setColor(2105376);
                    g.fillArc(75 - this.lives + this.drift, headroom + 17 + this.flagTable[80] + 40, 36, 16, 0, 360);
                    int[] sprIdx = new int[]{14, 13, 12, 11, 10, 9, 8, 16, 0, 15, 1, 2, 3, 4, 5, 6, 7, 0, 0, 0, 20, 21, 22, 23, 24};
                    int[] spr_x = new int[]{46, 48, 51, 56, 62, 67, 73, 78, 80, 82, 82, 84, 86, 88, 88, 88, 88, 0, 0, 0, 78, 78, 78, 78, 78, 80, 80, 78, 78, 78, 80, 80};
                    int[] walkSeq = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1};
                    int[] armSeq = new int[]{1, 1, 1, 1, 2, 2, 2, 2, 1, 1};
                    int[] flSeq = new int[]{25, 25, 25, 25, 25, 26, 26, 26, 26, 26, 26, 26, 26, 26, 25, 25};
                    int[] bliSeq = new int[]{27, 27, 27, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 28, 27, 27};
                    int[] crashSeq = new int[]{25, 25, 26, 26, 30, 30, 31, 31, 30, 30, 31, 31, 30, 30, 26, 26, 25, 25};
                    // stage maps drift onto the pose tables. drift 0 gives 8, which is the
                    // straight pose (sprIdx[8] == 0). drift 4 gives 10 and drift -4 gives 6. drift
                    // below -16 would make stage negative, and drift above 33 would run past
                    // sprIdx.
                    int stage = this.drift + 16 >> 1;
                    if (this.nextEvent > 0L && this.blinkStep < bliSeq.length && this.currentLane < 4) {
                        g.drawImage(this.carSprites[bliSeq[this.blinkStep]], spr_x[bliSeq[this.blinkStep]] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[bliSeq[this.blinkStep]].getHeight() - 33, 0);
                        g.drawImage(this.carSprites[29], spr_x[flSeq[this.flashStep]] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[29].getHeight(), 0);
                        ++this.blinkStep;
                        // This return leaves paintSlots entirely, not just this case, so every
                        // slot later in drawOrder goes unpainted on frames that play the blink
                        // sequence. blinkStep rises by one per frame and stops this branch once it
                        // reaches bliSeq.length (18).
                        return;
                    }
                    if (this.boostActive > 0) {
                        this.leftTimer = 0;
                        this.armStep = 0;
                        if (this.speed[0] > 0) {
                            // shakeAmount follows boostActive only while the car still moves. Once
                            // speed hits 0 the shake offset freezes at its last value.
                            this.shakeAmount = this.boostActive;
                        }
                        if (this.carAngles[0] > 0) {
                            g.drawImage(this.carSprites[18], 50 - this.shakeAmount, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[18].getHeight(), 0);
                            g.drawImage(this.carSprites[19], 100 - (this.shakeAmount >> 1), headroom + -this.shakeAmount + 52 + this.flagTable[80] + this.lift - this.carSprites[19].getHeight(), 0);
                        } else {
                            g.drawImage(this.carSprites[18], 50 + this.shakeAmount, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[18].getHeight(), 0);
                            g.drawImage(this.carSprites[19], 100 + (this.shakeAmount >> 1), headroom + -this.shakeAmount + 52 + this.flagTable[80] + this.lift - this.carSprites[19].getHeight(), 0);
                        }
                        if (this.speed[0] > 0) {
                            this.speed[0] = this.speed[0] - 10;
                        }
                        if (this.speed[0] < 0) {
                            this.speed[0] = 0;
                        }
                        // boostActive counts frames from 1 up to 30. Speed drops by 10 each frame,
                        // floored at 0. On frame 30 the car stops dead and its lateral position is
                        // clamped to ±200.
                        ++this.boostActive;
                        // break skips the normal pose, dust and wheel line for every boost frame.
                        if (this.boostActive != 30) break;
                        this.boostActive = 0;
                        this.speed[0] = 0;
                        if (this.carAngles[0] < -200) {
                            this.carAngles[0] = -200;
                        }
                        if (this.carAngles[0] > 200) {
                            this.carAngles[0] = 200;
                        }
                        break;
                    }
                    if (sprIdx[stage] == 0) {
                        if (this.speed[0] == 0) {
                            g.drawImage(this.carSprites[17], 80 - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[17].getHeight(), 0);
                        } else if (this.leftTimer > 0) {
                            // leftTimer and armStep are started elsewhere. Here they index walkSeq
                            // (frames 1..3, sprites 20..22) and armSeq (frames 1..2, sprites
                            // 23..24), and they fall back to 0 at the end of their tables.
                            this.walkFrame = walkSeq[this.leftTimer];
                            g.drawImage(this.carSprites[19 + this.walkFrame], spr_x[19 + this.walkFrame] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[19 + this.walkFrame].getHeight(), 0);
                            ++this.leftTimer;
                            if (this.leftTimer >= walkSeq.length) {
                                this.leftTimer = 0;
                            }
                        } else if (this.armStep > 0) {
                            this.armFrame = armSeq[this.armStep];
                            g.drawImage(this.carSprites[22 + this.armFrame], spr_x[22 + this.armFrame] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[22 + this.armFrame].getHeight(), 0);
                            ++this.armStep;
                            if (this.armStep >= armSeq.length) {
                                this.armStep = 0;
                            }
                        } else if (this.drift == 0 && this.crashAnim > 0) {
                            g.drawImage(this.carSprites[crashSeq[this.crashAnim]], spr_x[crashSeq[this.crashAnim]] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[crashSeq[this.crashAnim]].getHeight() - 33, 0);
                            g.drawImage(this.carSprites[29], spr_x[crashSeq[this.crashAnim]] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[29].getHeight(), 0);
                            ++this.crashAnim;
                            // Masking with 0xF wraps crashAnim from 15 back to 0, which ends the
                            // sequence. Only crashSeq entries 1..15 are ever shown, and 0 means
                            // idle.
                            this.crashAnim &= 0xF;
                        } else if (this.drift == 0 && this.flashStep > 0) {
                            g.drawImage(this.carSprites[flSeq[this.flashStep]], spr_x[flSeq[this.flashStep]] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[flSeq[this.flashStep]].getHeight() - 33, 0);
                            g.drawImage(this.carSprites[29], spr_x[flSeq[this.flashStep]] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[29].getHeight(), 0);
                            ++this.flashStep;
                            this.flashStep &= 0xF;
                        } else {
                            g.drawImage(this.carSprites[sprIdx[stage]], spr_x[stage] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[sprIdx[stage]].getHeight(), 0);
                        }
                    } else {
                        g.drawImage(this.carSprites[sprIdx[stage]], spr_x[stage] - this.lives, headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[sprIdx[stage]].getHeight(), 0);
                    }
                    // A new flash starts about once in 64 frames (low 6 bits all zero), and only
                    // while neither flash nor crash is running.
                    if (this.flashStep == 0 && this.crashAnim == 0 && (this.random.nextInt() & 0x3F) == 0) {
                        this.flashStep = 1;
                    }
                    if (this.lift > 0 && this.speed[0] > 10 || this.speed[0] < 80 && this.lift == 0 && this.speed[0] > this.lastPower || this.difficulty > 0 && this.speed[0] > 10) {
                        if (this.lift > 0) {
                            g.setColor(12615680);
                        } else {
                            g.setColor(10526880);
                        }
                        for (int dot = 0; dot < 8; ++dot) {
                            // Masking with 0xF gives 0..15 even for negative nextInt results, so
                            // the dots stay within a 16x16 box.
                            int rx = this.random.nextInt() & 0xF;
                            int ry = this.random.nextInt() & 0xF;
                            g.fillRect(rx + spr_x[stage] - this.lives + 7, ry + headroom + 112 + this.flagTable[80] + this.lift - this.carSprites[sprIdx[stage]].getHeight(), 1, 2);
                        }
                    }
                    this.lastPower = this.speed[0];
                    int skidLen = headroom + 72 + this.flagTable[80] + this.lift - this.carSprites[sprIdx[stage]].getHeight();
                    // Bits 6..8 of the accumulated spin give shade 0..7. The colour then runs from
                    // 0x404040 to 0xB0B0B0 in steps of 0x101010.
                    int shade = this.spinAngle[0] >> 6 & 7;
                    g.setColor(4210752 + shade * 1052688);
                    int absDir = this.drift < 0 ? -this.drift : this.drift;
                    // One add or subtract of 360 is enough while drift stays within -630..449,
                    // which keeps the cosTable index in 0..359.
                    int angle = this.drift + 270;
                    if (angle >= 360) {
                        angle -= 360;
                    }
                    if (angle < 0) {
                        angle += 360;
                    }
                    g.drawLine(93 + (this.drift >> 1) - this.lives + (this.cosTable[angle] >> 6) * shade, this.horizonY + 14 + this.flagTable[80] + 42 - shade + (absDir >> 1), 93 + (this.drift >> 1) - this.lives - (this.drift >> 2) + (this.cosTable[angle] >> 6) * shade, this.horizonY + 14 + this.flagTable[80] + 42 - shade + (absDir >> 1) + 2);
                    // Spin grows by the current speed, so the wheel shade cycles faster as the car
                    // speeds up. The shift and mask above still give 0..7 after the int wraps.
                    this.spinAngle[0] = this.spinAngle[0] + this.speed[0];
                    break;
                }
                case 1: {
                    int iconIdx = s & 3;
                    int iconW = 28;
                    int iconH = 60;
                    if (this.baseIndex > 0) {
                        if (this.lean < 0) {
                            iconIdx += 4;
                            iconW = 33;
                            iconH = 55;
                        } else if (this.lean > 0) {
                            iconIdx += 8;
                            iconW = 33;
                            iconH = 55;
                        }
                    }
                    int halfW = iconW >> 1;
                    int offsetX = halfW;
                    int halfH = iconH >> 1;
                    int widening = 0;
                    int spreadA = 20 - (this.tiers[7][ranking] - this.tiers[6][ranking] + 10) / 10;
                    int spreadB = 20 - (this.tiers[7][ranking] - this.tiers[6][ranking] + 10) / 10;
                    int half = spreadA >> 1;
                    int spreadC = spreadA;
                    int spreadD = spreadA;
                    if (spreadA < 0) {
                        spreadA = 0;
                    }
                    if (half < 0) {
                        half = 0;
                    }
                    if (spreadB < 0) {
                        spreadB = 0;
                    }
                    if (spreadC < 0) {
                        spreadC = 0;
                    }
                    if (spreadD < 0) {
                        spreadD = 0;
                    }
                    int decay = (this.tiers[7][ranking] - this.tiers[6][ranking] + 50) / 16;
                    if (decay > 30) {
                        // Java integer division truncates toward zero, so decay only goes negative
                        // once the tier gap is -66 or lower. A gap of -60 gives -10 / 16 = 0 and
                        // is still drawn. A gap of 110 gives 160 / 16 = 10.
                        decay = 30;
                    } else if (decay < 0) break;
                    // Default spread: every quarter moves out by the same amount. For example,
                    // decay 10 gives pointerState 5 and penaltyTimes 20.
                    for (int corner = 0; corner < 4; ++corner) {
                        this.pointerState[corner] = 30 - decay >> 2;
                        this.penaltyTimes[corner] = 30 - decay;
                    }
                    // Leaning tiles (indices 4..11) spread their quarters unevenly and shift
                    // sideways by ranking / 8. The direction depends on the lean sign.
                    if (iconIdx >= 4 && iconIdx < 8) {
                        this.pointerState[0] = 36 - decay >> 3;
                        this.pointerState[1] = 30 - decay >> 1;
                        this.penaltyTimes[1] = (36 - decay >> 1) + (36 - decay >> 2);
                        this.penaltyTimes[0] = 36 - decay >> 1;
                        this.pointerState[3] = 30 - decay >> 4;
                        this.pointerState[2] = 30 - decay >> 1;
                        widening = ranking >> 3;
                    } else if (iconIdx >= 8) {
                        this.pointerState[1] = 36 - decay >> 3;
                        this.pointerState[0] = 30 - decay >> 1;
                        this.penaltyTimes[0] = (36 - decay >> 1) + (36 - decay >> 2);
                        this.penaltyTimes[1] = 36 - decay >> 1;
                        this.pointerState[2] = 30 - decay >> 4;
                        this.pointerState[3] = 30 - decay >> 1;
                        widening = -(ranking >> 3);
                    }
                    int dy = this.horizonY + ranking + roadY - (30 - this.penaltyTimes[3]);
                    int dx = this.carAngles[s] + widening;
                    // The image is drawn four times, each clipped to one quarter around (dx, dy)
                    // and offset by that quarter's spread, so it appears to break apart as decay
                    // falls. The full-screen clip is restored afterwards.
                    g.setClip(dx, dy, halfW, halfH);
                    g.drawImage(this.tileImages[iconIdx], dx - offsetX - this.pointerState[3], dy - halfH - this.penaltyTimes[3], 0);
                    g.setClip(dx - halfW, dy, halfW, halfH);
                    g.drawImage(this.tileImages[iconIdx], dx - offsetX + this.pointerState[2], dy - halfH - this.penaltyTimes[2], 0);
                    g.setClip(dx, dy - halfH, halfW, halfH);
                    g.drawImage(this.tileImages[iconIdx], dx - offsetX - this.pointerState[1], dy - halfH + this.penaltyTimes[1], 0);
                    g.setClip(dx - halfW, dy - halfH, halfW, halfH);
                    g.drawImage(this.tileImages[iconIdx], dx - offsetX + this.pointerState[0], dy - halfH + this.penaltyTimes[0], 0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                case 4: 
                case 24: {
                    String[] labels = new String[]{"", "", "", ""};
                    int[][] labelIndex = new int[][]{{0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3}};
                    int[] bodyColor = new int[]{16777215, 6324384, 16777215, 16777215, 6324384, 16777215};
                    int[] innerColor = new int[]{0, 10535136, 0, 255, 10535136, 255};
                    int[] textColor = new int[]{16316664, 6324384, 16316664, 16776960, 6324384, 16776960};
                    int bW = 700;
                    int bType = s & 3;
                    // Label type 2 is shown as type 1 on level 0.
                    if (bType == 2 && this.levelIndex == 0) {
                        bType = 1;
                    }
                    // The arithmetic shift floors, so -700 >> 4 is -44 while 700 >> 4 is 43. For
                    // ranking 10 the posts sit at 61 and 288.
                    int startX = 175 + ranking * -bW / 100 + (-bW >> 4);
                    int endX = 175 + ranking * bW / 100 + (bW >> 4);
                    g.setColor(4210752);
                    g.fillRect(startX + this.baseX + this.offsets[ranking], this.horizonY + ranking + roadY - (ranking << 1) - 10, 2 + (ranking >> 3), 10 + (ranking << 1));
                    g.fillRect(endX + this.baseX + this.offsets[ranking], this.horizonY + ranking + roadY - (ranking << 1) - 10, 2 + (ranking >> 3), 10 + (ranking << 1));
                    g.setColor(8421504);
                    g.fillRect(startX + this.baseX + this.offsets[ranking] + 2, this.horizonY + ranking + roadY - (ranking << 1) - 10, ranking >> 3, 10 + (ranking << 1));
                    g.fillRect(endX + this.baseX + this.offsets[ranking] + 2, this.horizonY + ranking + roadY - (ranking << 1) - 10, ranking >> 3, 10 + (ranking << 1));
                    if (this.carLaneIndex[s] == 24) {
                        g.setColor(10526880);
                        g.fillRect(startX + this.baseX + this.offsets[ranking] - 8, this.horizonY + ranking + roadY - (ranking << 1) - 10 - (ranking >> 1) - (ranking >> 1) - 4, endX - startX + 2 + (ranking >> 4) + 16, 8 + ranking);
                        g.setColor(13684944);
                        g.fillRect(startX + this.baseX + this.offsets[ranking] - 6, this.horizonY + ranking + roadY - (ranking << 1) - 8 - (ranking >> 1) - (ranking >> 1) - 4, endX - startX + 2 + (ranking >> 4) + 12, 4 + ranking);
                        g.setColor(GameTables.levelColors[this.levelIndex]);
                        int edge = (endX - startX + 2 + (ranking >> 4) + 12) / 7;
                        g.fillRect(startX + this.baseX + this.offsets[ranking] - 6, this.horizonY + ranking + roadY - (ranking << 1) - 8 - (ranking >> 1) - (ranking >> 1) - 4, edge, 4 + ranking);
                        g.fillRect(endX + this.baseX + this.offsets[ranking] - 6 - edge + 16, this.horizonY + ranking + roadY - (ranking << 1) - 8 - (ranking >> 1) - (ranking >> 1) - 4, edge, 4 + ranking);
                        g.setColor(14737632);
                        g.fillRect(startX + this.baseX + this.offsets[ranking] - 6, this.horizonY + ranking + roadY, endX - startX + 2 + (ranking >> 4) + 12, 1 + (ranking >> 3));
                        break;
                    }
                    // labelIndex has 9 rows, so levelIndex must be in 0..8. Its entries 0..3 index
                    // the six-entry colour tables.
                    g.setColor(bodyColor[labelIndex[this.levelIndex][s & 3]]);
                    g.fillRect(startX + this.baseX + this.offsets[ranking] - 8, this.horizonY + ranking + roadY - (ranking << 1) - 10 - (ranking >> 1) - (ranking >> 1) - 4, endX - startX + 2 + (ranking >> 4) + 16, 8 + ranking);
                    g.setColor(innerColor[labelIndex[this.levelIndex][s & 3]]);
                    g.fillRect(startX + this.baseX + this.offsets[ranking] - 6, this.horizonY + ranking + roadY - (ranking << 1) - 8 - (ranking >> 1) - (ranking >> 1) - 4, endX - startX + 2 + (ranking >> 4) + 12, 4 + ranking);
                    this.textRenderer.drawText(this, g, labels[labelIndex[this.levelIndex][bType]], ranking, endX - startX + 2 + (ranking >> 4) + 12 >> 1, startX + this.baseX + this.offsets[ranking] - 6, this.horizonY + ranking + roadY - (ranking << 1) - 8 - (ranking >> 1) - (ranking >> 1) - 4, textColor[labelIndex[this.levelIndex][s & 3]]);
                    g.setColor(0);
                    g.fillRect(startX + this.baseX + this.offsets[ranking] - 6, this.horizonY + ranking + roadY, endX - startX + 2 + (ranking >> 4) + 12, 1 + (ranking >> 3));
                    break;
                }
                case 9: 
                case 13: {
                    int[] tints = new int[]{12582912, 49152, 192, 49344, 12632064, 12583104, 12632256, 12615680};
                    // In this case carSpeeds[s] is a lateral position. The clip keeps the bar
                    // image inside the strip between startX and endX.
                    int signX = 175 + ranking * this.carSpeeds[s] / 100 + (this.carSpeeds[s] >> 5);
                    int hy = 0;
                    int endX = signX + this.offsets[ranking] + this.baseX;
                    int startX = endX - ranking - 16 - ranking;
                    if (startX == 0) {
                        startX = 1;
                    }
                    g.clipRect(startX, this.horizonY + ranking + roadY - ranking - ranking, endX - startX, 208);
                    if (this.carLaneIndex[s] == 9) {
                        g.drawImage(this.barImages[0], endX - this.barImages[0].getWidth(), this.horizonY + ranking + roadY - this.barImages[0].getHeight(), 0);
                    } else {
                        g.drawImage(this.barImages[1], endX - this.barImages[0].getWidth(), this.horizonY + ranking + roadY - this.barImages[0].getHeight(), 0);
                    }
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                case 10: {
                    // The far edge sits 100 distance units behind the object. Clamping at 10 keeps
                    // the index no higher than 459. For example, distance 150 gives 50, which
                    // reads index 419.
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    // If bottom is not below ranking, the loop marks no rows.
                    for (int row = ranking; row < bottom; ++row) {
                        this.edgeFlags[row] = 1;
                    }
                    break;
                }
                case 11: {
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    for (int row = ranking; row < bottom; ++row) {
                        this.edgeFlags[row] = 2;
                    }
                    break;
                }
                case 23: {
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    for (int row = ranking; row < bottom; ++row) {
                        this.edgeFlags[row] = 3;
                    }
                    break;
                }
                case 30: 
                case 31: 
                case 7: 
                case 8: 
                case 12: {
                    int xOffset = 0;
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    // Rows nearer than bestIndex are skipped here.
                    if (ranking < this.bestIndex) break;
                    int carCx = this.carSpeeds[s];
                    int topX = 175 + ranking * carCx / 100 + (carCx >> 4);
                    int bottomX = 175 + bottom * carCx / 100 + (carCx >> 4);
                    this.polyX[0] = topX + this.offsets[ranking] + this.baseX;
                    this.polyX[1] = topX + this.offsets[ranking] + this.baseX;
                    this.polyX[2] = bottomX + this.offsets[bottom] + this.baseX;
                    this.polyX[3] = bottomX + this.offsets[bottom] + this.baseX;
                    this.power[0] = this.horizonY + ranking + this.flagTable[ranking + this.flagOffset];
                    this.power[3] = this.horizonY + bottom + this.flagTable[bottom + this.flagOffset];
                    this.power[1] = this.power[0] - (ranking >> 1) - 2;
                    this.power[2] = this.power[3] - (bottom >> 1) - 2;
                    // The polygon is drawn only if at least one edge is on the 176-pixel-wide
                    // screen horizontally.
                    if ((this.polyX[0] >= 0 || this.polyX[2] >= 0) && (this.polyX[0] < 176 || this.polyX[2] < 176)) {
                        // Nearer rows brighten the wall by ranking per channel, capped at 0x3F3F3F
                        // (reached at ranking 63). For example, ranking 20 adds 0x141414.
                        int brightness = ranking * 65793;
                        if (brightness > 4144959) {
                            brightness = 4144959;
                        }
                        if (this.carLaneIndex[s] == 31) {
                            this.directGraphics.fillPolygon(this.polyX, xOffset, this.power, xOffset, 4, -8355712 + brightness);
                        } else if (this.carLaneIndex[s] == 7) {
                            this.directGraphics.fillPolygon(this.polyX, xOffset, this.power, xOffset, 4, GameTables.levelWallColors[this.levelIndex] + brightness);
                        } else if (this.carLaneIndex[s] == 8 || this.carLaneIndex[s] == 30) {
                            this.directGraphics.fillPolygon(this.polyX, xOffset, this.power, xOffset, 4, GameTables.levelTrimColors[this.levelIndex] + brightness);
                        } else {
                            this.directGraphics.fillPolygon(this.polyX, xOffset, this.power, xOffset, 4, GameTables.levelColors[this.levelIndex] + brightness);
                        }
                        g.setColor(16777215);
                        g.drawLine(this.polyX[0], this.power[1], this.polyX[2], this.power[2]);
                        g.drawLine(this.polyX[0], this.power[0], this.polyX[0], this.power[1]);
                    }
                    if (this.carLaneIndex[s] == 30 || this.carLaneIndex[s] == 31) {
                        int i;
                        int dy0 = ranking + 4;
                        int dy1 = bottom + 4;
                        for (i = 0; i < 3; ++i) {
                            g.setColor(16777215 - i * 2105376);
                            g.drawLine(this.polyX[0], this.power[1] - dy0, this.polyX[2], this.power[2] - dy1);
                            // Each of the three lines sits 1.5 times further above the wall than
                            // the last and is one 0x202020 step darker.
                            dy0 += dy0 >> 1;
                            dy1 += dy1 >> 1;
                        }
                        dy0 = ranking + 4;
                    }
                    // For these walls, carSpeeds[s] gives both the side (its sign) and the lateral
                    // distance checked by the recoil.
                    this.applyRecoil(ranking, bottom, this.carSpeeds[s], this.carSpeeds[s], 30);
                    break;
                }
                case 25: {
                    int halfW = 63 >> 1;
                    int halfH = 79 >> 1;
                    // Spreads shrink as the tier gap grows and are floored at 0, so the shadow
                    // closes into one piece when near.
                    int topSpread = 28 - (this.tiers[7][ranking] - this.tiers[6][ranking] + 0) / 9;
                    int wX = 20 - (this.tiers[7][ranking] - this.tiers[6][ranking] + 0) / 9;
                    int wb = 28 - (this.tiers[7][ranking] - this.tiers[6][ranking] + 0) / 10;
                    if (topSpread < 0) {
                        topSpread = 0;
                    }
                    if (wX < 0) {
                        wX = 0;
                    }
                    if (wb < 0) {
                        wb = 0;
                    }
                    int dy = this.horizonY + ranking + roadY - (28 - wb) - ranking;
                    int shadowOffX = 175 + ranking * this.carSpeeds[s] / 100 + (this.carSpeeds[s] >> 4);
                    int bx = this.carSpeeds[s] == 0 ? shadowOffX + this.offsets[ranking] + this.baseX : shadowOffX + this.offsets[ranking] + this.baseX;
                    int bhw = this.horizonY + ranking + roadY - dy;
                    g.setClip(bx, dy, halfW, halfH);
                    g.drawImage(this.shadowImage, bx - halfW - topSpread, dy - halfH - wb, 0);
                    g.setClip(bx - halfW, dy, halfW, halfH);
                    g.drawImage(this.shadowImage, bx - halfW + topSpread, dy - halfH - wb, 0);
                    g.setClip(bx, dy - halfH, halfW, halfH);
                    g.drawImage(this.shadowImage, bx - halfW - wX, dy - halfH + wb, 0);
                    g.setClip(bx - halfW, dy - halfH, halfW, halfH);
                    g.drawImage(this.shadowImage, bx - halfW + wX, dy - halfH + wb, 0);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    break;
                }
                case 19: 
                case 20: {
                    int[] wallColors = new int[]{-6251392, -16192, -16727872, -8355712, -8339328, -16776961};
                    int tier = 1;
                    if (this.carLaneIndex[s] == 20) {
                        tier = 2;
                    }
                    // The block's far edge is 50 distance units behind its near edge.
                    drawDist = this.distances[s] - 50;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    int blockX = this.tiers[tier][ranking] + this.offsets[ranking] + this.baseX;
                    int sideOffset = ranking * 3;
                    int bottomOffset = bottom * 3;
                    int sideDir = bottom + 10;
                    int stepA = (sideOffset + 16) / 8;
                    int stepB = (bottomOffset + 16) / 8;
                    int topY = this.horizonY + ranking + this.flagTable[ranking + this.flagOffset];
                    int bottomY = this.horizonY + bottom + this.flagTable[bottom + this.flagOffset];
                    this.polyX[0] = blockX;
                    this.polyX[1] = blockX;
                    this.polyX[2] = this.tiers[tier][bottom] + this.offsets[bottom] + this.baseX;
                    this.polyX[3] = this.polyX[2];
                    this.power[0] = topY;
                    this.power[1] = topY - 16 - sideOffset;
                    this.power[3] = this.horizonY + bottom + this.flagTable[bottom + this.flagOffset];
                    this.power[2] = this.power[3] - bottomOffset - 16;
                    // In this case carSpeeds[s] is used as an index into wallColors, not as a
                    // lateral position. It must stay in 0..5 for objects of type 19 and 20.
                    this.directGraphics.fillPolygon(this.polyX, 0, this.power, 0, 4, wallColors[this.carSpeeds[s]]);
                    g.setColor(237, 237, 218);
                    if (this.carLaneIndex[s] == 20) {
                        g.fillRect(this.polyX[2], bottomY - bottomOffset - 16, sideDir, bottomOffset + 16);
                        g.setColor(60, 60, 60);
                        g.fillRect(this.polyX[2], bottomY - (bottomOffset + 16 >> 2), sideDir, bottomOffset + 16 >> 2);
                        if (this.polyX[2] < blockX) break;
                        g.setColor(8421631 - ranking * 65792);
                        // stepB is (bottom * 3 + 16) / 8, which is at least 2 while bottom is
                        // non-negative, so this loop always terminates. topY climbs by stepA per
                        // line, so the near and far edges stay matched.
                        for (int y = bottomY; y > bottomY - bottomOffset - 16; y -= stepB) {
                            g.drawLine(this.polyX[2] + sideDir, y, this.polyX[2], y);
                            g.drawLine(this.polyX[2], y, blockX, topY);
                            topY -= stepA;
                        }
                        break;
                    }
                    g.fillRect(this.polyX[2] - sideDir, bottomY - bottomOffset - 16, sideDir, bottomOffset + 16);
                    g.setColor(60, 60, 60);
                    g.fillRect(this.polyX[2] - sideDir, bottomY - (bottomOffset + 16 >> 2), sideDir, bottomOffset + 16 >> 2);
                    if (this.polyX[2] > blockX) break;
                    g.setColor(8421631 - ranking * 65792);
                    for (int y = bottomY; y > bottomY - bottomOffset - 16; y -= stepB) {
                        g.drawLine(this.polyX[2] - sideDir, y, this.polyX[2], y);
                        g.drawLine(this.polyX[2], y, blockX, topY);
                        topY -= stepA;
                    }
                    break;
                }
                case 22: {
                    int[] stripeColors = new int[]{-16744256, -1, -16744256, -1, -16744256, -6237984, -16744256, -1, -16744256, -1, -16744256, -1, -16744256, -522133280, -16744256, -1, -12558256, -4339758};
                    int[] heightShifts = new int[]{1, 1, 1, 1, 3, 1, 3, 1, 2};
                    drawDist = this.distances[s] - 50;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    // heightShifts and stripeColors (two entries per level) both cover levelIndex
                    // 0..8.
                    int heightShift = heightShifts[this.levelIndex];
                    int objX = this.carSpeeds[s];
                    int nearX = 175 + ranking * objX / 100 + (objX >> 4);
                    int farX = 175 + bottom * objX / 100 + (objX >> 4);
                    this.polyX[0] = nearX + this.offsets[ranking] + this.baseX;
                    this.polyX[1] = nearX + this.offsets[ranking] + this.baseX;
                    this.polyX[2] = farX + this.offsets[bottom] + this.baseX;
                    this.polyX[3] = farX + this.offsets[bottom] + this.baseX;
                    this.power[0] = this.horizonY + ranking + this.flagTable[ranking + this.flagOffset];
                    this.power[3] = this.horizonY + bottom + this.flagTable[bottom + this.flagOffset];
                    this.power[1] = this.power[0] - (ranking << heightShift) - 2;
                    this.power[2] = this.power[3] - (bottom << heightShift) - 2;
                    if ((this.polyX[0] >= 0 || this.polyX[2] >= 0) && (this.polyX[0] < 176 || this.polyX[2] < 176)) {
                        this.directGraphics.fillPolygon(this.polyX, 0, this.power, 0, 4, stripeColors[this.levelIndex << 1]);
                        g.setColor(16777215);
                        for (int i = 0; i < 60; i += 10) {
                            drawDist = this.distances[s] - i;
                            if (drawDist < 10) {
                                drawDist = 10;
                            }
                            bottom = this.distanceTable[469 - drawDist];
                            int lineX = 175 + bottom * this.carSpeeds[s] / 100 + (this.carSpeeds[s] >> 4);
                            this.polyX[0] = lineX + this.offsets[bottom] + this.baseX;
                            this.power[0] = this.horizonY + bottom + this.flagTable[bottom + this.flagOffset];
                            this.power[1] = this.power[0] - (bottom << heightShift) - 2;
                            g.drawLine(this.polyX[0], this.power[0], this.polyX[0], this.power[1]);
                        }
                        this.polyX[0] = nearX + this.offsets[ranking] + this.baseX;
                        this.power[0] = this.horizonY + ranking + this.flagTable[ranking + this.flagOffset];
                        this.power[3] = this.horizonY + bottom + this.flagTable[bottom + this.flagOffset];
                        this.power[1] = this.power[0] - (ranking >> 1) - 2;
                        this.power[2] = this.power[3] - (bottom >> 1) - 2;
                        this.directGraphics.fillPolygon(this.polyX, 0, this.power, 0, 4, stripeColors[(this.levelIndex << 1) + 1]);
                        this.power[0] = this.power[0] - (ranking << heightShift) - 2;
                        this.power[3] = this.power[3] - (bottom << heightShift) - 2;
                        this.power[1] = this.power[0] - (ranking >> 1) - 2;
                        this.power[2] = this.power[3] - (bottom >> 1) - 2;
                        this.directGraphics.fillPolygon(this.polyX, 0, this.power, 0, 4, stripeColors[(this.levelIndex << 1) + 1]);
                        g.setColor(12632256);
                        // The top face is drawn on the side facing the road: left of the far edge
                        // when the object is left of centre, right of it otherwise.
                        if (this.carSpeeds[s] < 0) {
                            g.fillRect(this.polyX[3] - bottom, this.power[2], bottom, this.horizonY + bottom + this.flagTable[bottom + this.flagOffset] - this.power[2]);
                        } else {
                            g.fillRect(this.polyX[3], this.power[2], bottom, this.horizonY + bottom + this.flagTable[bottom + this.flagOffset] - this.power[2]);
                        }
                    }
                    // The post loop above reassigns bottom, and its last pass (i = 50) leaves it
                    // at the row for distances[s] - 50. That is the same row the first polygon
                    // used, so the second pair of polygons and the recoil test use a matching far
                    // edge.
                    this.applyRecoil(ranking, bottom, this.carSpeeds[s], this.carSpeeds[s], 30);
                    break;
                }
                case 27: {
                    int cenX = 175 + ranking * this.carSpeeds[s] / 100 + (this.carSpeeds[s] >> 4) + this.offsets[ranking] + this.baseX;
                    g.setColor(16777215);
                    g.fillRect(cenX, this.horizonY + ranking + roadY - ranking - ranking - 4, ranking >> 2, ranking + ranking + 4);
                    g.drawLine(cenX, this.horizonY + ranking + roadY - ranking, cenX - ranking, this.horizonY + ranking + roadY - ranking - ranking);
                    g.setColor(14737632);
                    g.fillRect(cenX - ranking - ranking, this.horizonY + ranking + roadY - ranking - ranking - 4, ranking + ranking, ranking >> 3);
                    g.setColor(12583104);
                    g.fillRect(cenX - ranking - ranking - ranking, this.horizonY + ranking + roadY - ranking - ranking - 4, ranking, ranking >> 2);
                    break;
                }
                case 29: {
                    g.setColor(14737632);
                    // This draws three dotted lines at lateral positions -200, 0 and 200, with
                    // four one-unit steps each.
                    for (int laneX = -200; laneX < 400; laneX += 200) {
                        for (int dot = 0; dot < 4; ++dot) {
                            drawDist = this.distances[s] - dot;
                            if (drawDist < 10) {
                                drawDist = 10;
                            }
                            int row = this.distanceTable[469 - drawDist];
                            g.fillRect(175 + row * laneX / 100 + (laneX >> 5) + this.baseX + this.offsets[row], this.horizonY + row + roadY, row >> 1, 1);
                        }
                    }
                    break;
                }
                case 32: 
                case 36: {
                    drawDist = this.distances[s] - 38;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    int leftX = 175 + bottom * -600 / 100 - 38;
                    int rightX = 175 + ranking * 600 / 100 + 37;
                    int postH = 0;
                    g.setColor(2105376);
                    g.fillRect(leftX + this.baseX + this.offsets[bottom], this.horizonY + ranking + roadY, rightX - leftX + bottom * 3, ranking + 4);
                    // Posts are placed every 2 distance units over 40 units, which gives 20 rows.
                    for (int step = 0; step < 40; step += 2) {
                        drawDist = this.distances[s] - step;
                        if (drawDist < 10) {
                            drawDist = 10;
                        }
                        bottom = this.distanceTable[469 - drawDist];
                        postH = bottom * 2 + 4;
                        int postW = bottom + 4;
                        leftX = 175 + bottom * -600 / 100 - 38;
                        rightX = 175 + bottom * 600 / 100 + 37;
                        if (step < 38) {
                            g.setColor(8421504);
                            g.fillRect(leftX + this.baseX + this.offsets[bottom] - postW, this.horizonY + bottom + roadY - postH - postH, postW, postH + postH);
                        } else {
                            // The last post row (step 38) becomes 0x808080 + 38 * 0x030303 =
                            // 0xF2F2F2.
                            g.setColor(8421504 + step * 197379);
                            // Type 36 stretches the front row to both screen edges instead of
                            // drawing a single post.
                            if (this.carLaneIndex[s] == 36) {
                                g.fillRect(0, this.horizonY + bottom + roadY - postH - postH, leftX + this.baseX + this.offsets[bottom], postH + postH);
                            } else {
                                g.fillRect(leftX + this.baseX + this.offsets[bottom] - postW, this.horizonY + bottom + roadY - postH - postH, postW, postH + postH);
                            }
                        }
                        if (step < 38) {
                            g.setColor(6316128);
                            g.fillRect(rightX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, postW, postH + postH);
                        } else {
                            g.setColor(8421504 + step * 197379);
                            if (this.carLaneIndex[s] == 36) {
                                g.fillRect(rightX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, 176, postH + postH);
                            } else {
                                g.fillRect(rightX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, postW, postH + postH);
                            }
                        }
                        if (step < 38) {
                            g.setColor(4210752);
                            g.fillRect(leftX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, rightX - leftX, bottom + 4);
                        } else {
                            g.setColor(14737632);
                            if (this.carLaneIndex[s] == 36) {
                                g.fillRect(0, this.horizonY + bottom + roadY - postH - postH, 176, bottom + 4);
                                // continue skips the narrower beam that type 32 draws below.
                                continue;
                            }
                            g.fillRect(leftX + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - postH - postH, rightX - leftX, bottom + 4);
                        }
                    }
                    // bottom and postH still hold the step-38 row from the last loop pass, so the
                    // text sits on the front beam.
                    this.textRenderer.drawText(this, g, "ABC", bottom, rightX - leftX + 2 + (bottom >> 4) + 12 >> 1, leftX + this.baseX + this.offsets[bottom] - 6 - (postH >> 2), this.horizonY + bottom + roadY - postH - postH, 10535136);
                    // A gate pushes back from both sides at lateral distance 450.
                    this.applyRecoil(ranking, bottom, -450, 450, 30);
                    this.applyRecoil(ranking, bottom, 450, 450, 30);
                    break;
                }
                case 33: 
                case 34: {
                    int[] blockColors = new int[]{4194304, 8388608, 12582912, 4194304, 4210752, 8421504, 12632256, 4210752, 4194304, 8388608, 12582912, 4194304, 4210752, 8421504, 12632256, 4210752, 64, 128, 192, 64, 4210752, 8421504, 12632256, 4210752, 1052688, 2105376, 3158064, 2105376, 1052688, 2105376, 3158064, 2105376, 4194304, 8388608, 12582912, 4194304, 4210688, 8421376, 12632064, 4210688, 16448, 32896, 49344, 16448, 4210752, 8421504, 12632256, 4210752, 4194304, 8388608, 12582912, 4194304, 4210752, 8421504, 12632256, 4210752, 16384, 32768, 49152, 16384, 4210688, 8421376, 12632064, 4210688, 16384, 32768, 49152, 16384, 4210752, 8421504, 12632256, 4210752};
                    int colorBase = 0;
                    int bottom = 0;
                    if (ranking < this.bestIndex) break;
                    if (this.carLaneIndex[s] == 34) {
                        colorBase = 4;
                    }
                    for (int step = 0; step < 50; step += 10) {
                        drawDist = this.distances[s] - step;
                        if (drawDist < 10) {
                            drawDist = 10;
                        }
                        bottom = this.distanceTable[469 - drawDist];
                        int objX = this.carSpeeds[s];
                        int sY = 175 + bottom * objX / 100 + (objX >> 4);
                        int sh = (bottom >> 2) + 2;
                        int sw = (bottom >> 1) + 2;
                        // Blocks that would start past the right edge or before x = 0 are skipped
                        // one row at a time.
                        if (sY + this.baseX + this.offsets[bottom] - sw > 176 || sY + this.baseX + this.offsets[bottom] - sw - (sw >> 3) < 0) continue;
                        // blockColors holds 8 colours per level: 0..3 for type 33 and 4..7 for
                        // type 34, which covers levelIndex 0..8.
                        g.setColor(blockColors[colorBase + 0 + (this.levelIndex << 3)]);
                        g.fillRect(sY + this.baseX + this.offsets[bottom] - sw, this.horizonY + bottom + roadY - sh - sh - sh, sw, sh + sh + sh);
                        g.setColor(blockColors[colorBase + 1 + (this.levelIndex << 3)]);
                        g.fillRect(sY + this.baseX + this.offsets[bottom] - sw + (sw >> 3), this.horizonY + bottom + roadY - sh - sh - sh + 1, sw - (sw >> 2), sh + sh + sh);
                        g.setColor(blockColors[colorBase + 2 + (this.levelIndex << 3)]);
                        g.fillRect(sY + this.baseX + this.offsets[bottom] - sw + (sw >> 2), this.horizonY + bottom + roadY - sh - sh - sh + 2, sw - (sw >> 1), sh + sh + sh);
                        g.setColor(blockColors[colorBase + 3 + (this.levelIndex << 3)]);
                        g.drawLine(sY + this.baseX + this.offsets[bottom] - sw, this.horizonY + bottom + roadY - sh - sh, sY + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - sh - sh);
                        g.drawLine(sY + this.baseX + this.offsets[bottom] - sw, this.horizonY + bottom + roadY - sh, sY + this.baseX + this.offsets[bottom], this.horizonY + bottom + roadY - sh);
                    }
                    int t = this.carSpeeds[s];
                    if (t < 0) {
                        t = -t;
                    }
                    // The recoil threshold is the block's distance from centre minus 50.
                    // applyRecoil takes the absolute value if this goes negative.
                    t -= 50;
                    this.applyRecoil(ranking, bottom, this.carSpeeds[s], t, 30);
                    break;
                }
                case 35: {
                    drawDist = this.distances[s] - 100;
                    if (drawDist < 10) {
                        drawDist = 10;
                    }
                    int bottom = this.distanceTable[469 - drawDist];
                    int objX = this.carSpeeds[s];
                    int nearX = 175 + ranking * objX / 100 + (objX >> 4);
                    int farX = 175 + bottom * objX / 100 + (objX >> 4);
                    // The outer edge sits 450 further out on the same side as the object.
                    int outerX = objX < 0 ? objX - 450 : objX + 450;
                    int nearOuterX = 175 + ranking * outerX / 100 + (outerX >> 4);
                    int farOuterX = 175 + bottom * outerX / 100 + (outerX >> 4);
                    this.polyX[0] = nearX + this.offsets[ranking] + this.baseX;
                    this.polyX[1] = nearOuterX + this.offsets[ranking] + this.baseX;
                    this.polyX[2] = farOuterX + this.offsets[bottom] + this.baseX;
                    this.polyX[3] = farX + this.offsets[bottom] + this.baseX;
                    this.power[0] = this.horizonY + ranking + this.flagTable[ranking + this.flagOffset];
                    this.power[3] = this.horizonY + bottom + this.flagTable[bottom + this.flagOffset];
                    this.power[1] = this.power[0] - (ranking + 2 << 1) - 2;
                    this.power[2] = this.power[3] - (bottom + 2 << 1) - 2;
                    // Nothing is drawn when both inner edges are off the same side of the screen.
                    if (this.polyX[0] < 0 && this.polyX[3] < 0 || this.polyX[0] >= 176 && this.polyX[3] >= 176) break;
                    // Each row nearer the viewer adds one step of green to the fill.
                    this.directGraphics.fillPolygon(this.polyX, 0, this.power, 0, 4, -12558336 + bottom * 256);
                    break;
                }
                default:
                    break;
            }
        }
    }

    // Pushes the player back from the road edge near an obstacle and may start a crash.
    private void applyRecoil(int ranking, int bottom, int signed, int range, int strength) {
        if (range < 0) {
            range = -range;
        }
        // The push applies only when the obstacle reaches rows past 60, near the car.
        if (bottom > 60 || ranking > 60) {
            // Threshold example: range 450 pushes once the car is more than 440 to that side.
            // signed must point to the same side as the car.
            if (this.carAngles[0] < -(range - 10) && signed < 0) {
                int[] angles = this.carAngles;
                int n = 0;
                angles[n] = angles[n] + strength;
                // Forcing drift to at least 4 in magnitude, pointing away from the wall, swings
                // the car pose away from it.
                if (this.drift < 4) {
                    this.drift = 4;
                }
                // A hit above speed 150 starts the 30-frame boost sequence, unless one is already
                // running.
                if (this.speed[0] > 150 && this.boostActive == 0) {
                    this.boostActive = 1;
                }
            }
            if (this.carAngles[0] > range - 10 && signed > 0) {
                int[] angles = this.carAngles;
                int n = 0;
                angles[n] = angles[n] - strength;
                if (this.drift > -4) {
                    this.drift = -4;
                }
                if (this.speed[0] > 150 && this.boostActive == 0) {
                    this.boostActive = 1;
                }
            }
        }
    }
}
