/*
 * Loads game images by index into a RaceCanvas, keeps career, language and high-score data in MIDP
 * record stores, draws uppercase strings as rectangle-segment glyphs, paints the scrolling credits
 * screen and expands quarter-wave tables into full 360-entry sine and cosine tables. The three
 * sync methods follow one pattern. Each opens a named store and reads record 1 when it exists and
 * mode is not 1; otherwise it serialises the current fields and adds or overwrites record 1, then
 * closes the store. Integer arrays pass through the paired writeInts and readInts helpers, which
 * store each int as four little-endian bytes. The loading and storage methods catch every
 * exception and return quietly, so a failure leaves the fields as they were at the failing step.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SaveData {

    /**
     * Staging buffer for the career record. Writes always pass length 500, so it must hold at
     * least 500 bytes, and a read replaces it with the array returned by getRecord.
     */
    public byte[] recordBuffer = new byte[500];
    /**
     * Staging buffer for the high-score record. The layout fills bytes 0..2303 (two blocks of 72
     * twelve-byte names, then two blocks of 72 four-byte ints), and writes pass length 2500.
     */
    public byte[] scoreBuffer  = new byte[2500];
    /**
     * Shared by syncCareer, hasCareer and syncHighScores, each of which reopens it under its own
     * store name and closes it before returning normally.
     */
    public RecordStore tableStore = null;
    public RecordStore languageStore = null;

    public SaveData() {}

    /**
     * Loads the one image selected by idx from /gfx/ into its canvas field; indices 2..85 are
     * mapped and any other value does nothing. A failed load throws out of the switch and is
     * swallowed, so the target field keeps its previous value and the rest of that case is
     * skipped.
     */
    public final void loadImage(RaceCanvas me, int idx) {
        String dir = "/gfx/";
        try {
            switch (idx) {
                case 2:  me.introImage   = loadRaw(dir + "title.png"); break;     // title
                case 3:  me.horizonImages[0] = loadRaw(dir + "back11.png");break;
                case 4:  me.horizonImages[1] = loadRaw(dir + "donh.png");   break;
                case 5:  me.horizonImages[2] = loadRaw(dir + "jerezh.png"); break;
                case 6:  me.horizonImages[3] = loadRaw(dir + "lemansh.png");break;
                case 7:  me.horizonImages[4] = loadRaw(dir + "mugelloh.png");break;
                case 8:  me.horizonImages[5] = loadRaw(dir + "donh.png"); break;
                case 9:  me.horizonImages[6] = loadRaw(dir + "assenh.png");break;
                case 10: me.horizonImages[7] = loadRaw(dir + "rioh.png"); break;
                case 11: me.horizonImages[8] = loadRaw(dir + "sepangh.png");break;
                case 12: me.sunImage    = loadRaw(dir + "sun.png"); break;
                case 13: me.riderSprites[17] = loadRaw(dir + "stop.png"); break;
                case 14: me.riderSprites[18] = loadRaw(dir + "bikedown.png"); break;
                case 15: me.riderSprites[19] = loadRaw(dir + "mandown.png"); break;
                case 16: me.riderSprites[20] = loadRaw(dir + "wheely1.png");break;
                case 17: me.riderSprites[21] = loadRaw(dir + "wheely2.png");break;
                case 18: me.riderSprites[22] = loadRaw(dir + "wheely3.png");break;
                case 19: me.riderSprites[23] = loadRaw(dir + "endo1.png"); break;
                case 20: me.riderSprites[24] = loadRaw(dir + "endo2.png"); break;
                case 21: me.riderSprites[25] = loadRaw(dir + "looka.png"); break;
                case 22: me.riderSprites[26] = loadRaw(dir + "lookb.png"); break;
                case 23: me.riderSprites[27] = loadRaw(dir + "wina.png");  break;
                case 24: me.riderSprites[28] = loadRaw(dir + "winb.png");  break;
                case 25: me.riderSprites[29] = loadRaw(dir + "wbot.png");  break;
                case 26: me.riderSprites[30] = loadRaw(dir + "shakea.png");break;
                case 27: me.riderSprites[31] = loadRaw(dir + "shakeb.png");break;
                case 28:
                    // Bike frames nbike0..nbike16 fill riderSprites[0..16], while slots 17..31 come
                    // from cases 13..27.
                    for (int i = 0; i < 17; i++) {
                        // If frame i fails to load, the exception ends the loop, so the frames
                        // after i are not assigned.
                        me.riderSprites[i] = loadRaw(dir + "nbike" + i + ".png");
                    }
                    break;
                case 29: me.rivalSprites[0] = loadRaw(dir + "onb0.png"); break;
                case 30: me.rivalSprites[1] = loadRaw(dir + "onb1.png"); break;
                case 31: me.rivalSprites[2] = loadRaw(dir + "onb2.png"); break;
                case 32: me.rivalSprites[3] = loadRaw(dir + "onb3.png"); break;
                case 33: me.rivalSprites[4] = loadRaw(dir + "tnb0.png"); break;
                case 34: me.rivalSprites[5] = loadRaw(dir + "tnb1.png"); break;
                // Case 35 fills two slots, so from here the rival slot is the case number minus 28
                // (case 36 loads slot 8).
                case 35: me.rivalSprites[6] = loadRaw(dir + "tnb2.png");
                         me.rivalSprites[7] = loadRaw(dir + "tnb3.png"); break;
                case 36: me.rivalSprites[8] = loadRaw(dir + "snb0.png"); break;
                case 37: me.rivalSprites[9] = loadRaw(dir + "snb1.png"); break;
                case 38: me.rivalSprites[10]= loadRaw(dir + "snb2.png"); break;
                case 39: me.rivalSprites[11]= loadRaw(dir + "snb3.png"); break;
                case 40: me.trackMapImages[0] = loadRaw(dir + "suzuka.png"); break;
                case 41: me.trackMapImages[1] = loadRaw(dir + "sachsen.png"); break;
                case 42: me.trackMapImages[2] = loadRaw(dir + "jerez.png");   break;
                case 43: me.trackMapImages[3] = loadRaw(dir + "lemans.png");  break;
                case 44: me.trackMapImages[4] = loadRaw(dir + "mugello.png"); break;
                case 45: me.trackMapImages[5] = loadRaw(dir + "doning.png");  break;
                case 46: me.trackMapImages[6] = loadRaw(dir + "assen.png"); break;
                case 47: me.trackMapImages[7] = loadRaw(dir + "rio.png");break;
                case 48: me.trackMapImages[8] = loadRaw(dir + "sepang.png"); break;
                case 49: me.headerImage= loadRaw(dir + "ctop.png");break;
                case 50: me.footerImage    = loadRaw(dir + "cbot.png"); break;
                case 51: me.overlayImage   = loadRaw(dir + "logo1.png");break;
                case 52: me.thqImage       = loadRaw(dir + "thq.png");  break;
                case 53: me.portraitImage  = loadRaw(dir + "riders.png");break;
                case 54: me.bikeImage=loadRaw(dir + "febike.png"); break;
                case 55: me.flagsImage     = loadRaw(dir + "flags.png"); break;
                case 56: me.weatherIcons    = loadRaw(dir + "wicons.png");break;
                case 57: me.rainImage         = loadRaw(dir + "rain.png");  break;
                case 58: me.edgeImages[0]  = loadRaw(dir + "des0.png");  break;
                case 59: me.edgeImages[1]  = loadRaw(dir + "des1.png");  break;
                case 60: me.edgeImages[2]  = loadRaw(dir + "des2.png");  break;
                case 61: me.edgeImages[3]  = loadRaw(dir + "des3.png");  break;
                case 62: me.edgeImages[4]  = loadRaw(dir + "des4.png");  break;
                case 63: me.edgeImages[5]  = loadRaw(dir + "des5.png");  break;
                case 64: me.sceneryImages[0] = loadRaw(dir + "tun.png"); break;
                case 65: me.sceneryImages[1] = loadRaw(dir + "tun2.png"); break;
                case 66: me.sceneryImages[2] = loadRaw(dir + "wat.png"); break;
                case 67: me.bendImages[0]  = loadRaw(dir + "lbend1.png"); break;
                case 68: me.bendImages[1]  = loadRaw(dir + "lbend2.png");  break;
                case 69: me.bendImages[2]  = loadRaw(dir + "lbend3.png"); break;
                case 70: me.bendImages[3]  = loadRaw(dir + "lbend4.png");  break;
                case 71: me.bendImages[4]  = loadRaw(dir + "lbend5.png"); break;
                case 72: me.bendImages[5]  = loadRaw(dir + "lbend6.png");  break;
                case 73: me.bendImages[6]  = loadRaw(dir + "lbend7.png"); break;
                case 74: me.bendImages[7]  = loadRaw(dir + "lbend8.png");  break;
                case 75: me.bendImages[8]  = loadRaw(dir + "lbend9.png"); break;
                case 76: me.bendImages[9]  = loadRaw(dir + "lbend10.png");  break;
                case 77: me.roofImages[0]  = loadRaw(dir + "lroof0.png");  break;
                case 78: me.roofImages[1]  = loadRaw(dir + "lroof1.png");  break;
                case 79: me.roofImages[2]  = loadRaw(dir + "lroof2.png");  break;
                case 80: me.roofImages[3]  = loadRaw(dir + "lroof3.png");  break;
                case 81: me.roadImages[0]   = loadRaw(dir + "road1.png"); break;
                case 82: me.roadImages[1]   = loadRaw(dir + "road2.png"); break;
                case 83: me.dialImage      = loadRaw(dir + "dial1.png");  break;
                case 84: me.arrowImages[0]  = loadRaw(dir + "arr0.png");  break;
                case 85: me.treeImage    = loadRaw(dir + "tree.png"); break;
                default: break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Image.createImage(String) reads a resource path from the application JAR and throws
     * IOException when it is missing or cannot be decoded; loadImage relies on that exception to
     * skip the assignment.
     */
    private Image loadRaw(String p) throws IOException {
        return Image.createImage(p);
    }

    /**
     * Reads record 1 of "ptable" into the canvas, or writes the canvas into it when mode is 1 or
     * the store has no records. Byte layout after the names: bikeIndex 36, countryIndex 37,
     * riderPoints 38..69, raceLaps 70, round 71, difficulty 72, championshipPlace 73, gameMode 74,
     * session 75, skills 76..79, bonus 80, bonusPoints 81 and round again at 82.
     */
    public final void syncCareer(RaceCanvas me, int mode) {
        int n = 0;
        try {
            tableStore = RecordStore.openRecordStore("ptable", true);
            // Names occupy bytes 0..23; the remaining fields follow at fixed offsets.
            if (tableStore.getNumRecords() == 0 || mode == 1) {
                for (int i = 0; i < 12; i++) {
                    // Each char is cut to its low byte and the read widens that byte with its
                    // sign, so only characters 0..127 come back unchanged.
                    recordBuffer[n] = (byte) me.nameBuffer[i];
                    recordBuffer[n + 12] = (byte) me.teamNameBuffer[i];
                    n++;
                }
                // After the loop n is 12, so these land at bytes 36 and 37. Every single-byte
                // field keeps only its low 8 bits and reads back signed, so a value of 200 returns
                // as -56.
                recordBuffer[n + 24] = (byte) me.bikeIndex;
                recordBuffer[n + 25] = (byte) me.countryIndex;
                // Eight ints fill bytes 38..69. The returned pos is 12 + 32 = 44, which is why the
                // following fields add 26 again to reach byte 70.
                int pos = writeInts(recordBuffer, n, 26, me.riderPoints, 8);
                recordBuffer[pos + 26] = (byte) me.raceLaps;
                recordBuffer[pos + 27] = (byte) me.round;
                recordBuffer[pos + 28] = (byte) me.difficulty;
                recordBuffer[pos + 29] = (byte) me.championshipPlace;
                recordBuffer[pos + 30] = (byte) me.gameMode;
                recordBuffer[pos + 31] = (byte) me.session;
                for (int i = 0; i < 4; i++) {
                    recordBuffer[pos + 32] = (byte) me.skills[i];
                    pos++;
                }
                recordBuffer[pos + 32] = (byte) me.bonus;
                recordBuffer[pos + 33] = (byte) me.bonusPoints;
                // round is stored twice, at bytes 71 and 82, and the read branch keeps the later
                // copy.
                recordBuffer[pos + 34] = (byte) me.round;
                // Record IDs in a new store start at 1, so the addRecord on an empty store creates
                // the record that setRecord(1, ...) and getRecord(1) use later.
                if (tableStore.getNumRecords() == 0) {
                    tableStore.addRecord(recordBuffer, 0, 500);
                } else {
                    tableStore.setRecord(1, recordBuffer, 0, 500);
                }
            } else {
                // The buffer now refers to the stored array, and the fixed offsets below assume it
                // was written by the branch above.
                recordBuffer = tableStore.getRecord(1);
                for (int i = 0; i < 12; i++) {
                    me.nameBuffer[i] = (char) recordBuffer[n];
                    me.teamNameBuffer[i] = (char) recordBuffer[n + 12];
                    n++;
                }
                me.bikeIndex = recordBuffer[n + 24];
                me.countryIndex = recordBuffer[n + 25];
                // Mirrors the write, and pos comes back as 44.
                int pos = readInts(recordBuffer, n, 26, me.riderPoints, 8);
                me.raceLaps = recordBuffer[pos + 26];
                me.round = recordBuffer[pos + 27];
                me.difficulty = recordBuffer[pos + 28];
                me.championshipPlace = recordBuffer[pos + 29];
                me.gameMode = recordBuffer[pos + 30];
                me.session = recordBuffer[pos + 31];
                for (int i = 0; i < 4; i++) {
                    me.skills[i] = recordBuffer[pos + 32];
                    // riderStats is filled from the same bytes as skills and has no slot of its
                    // own in the record.
                    me.riderStats[i] = recordBuffer[pos + 32];
                    pos++;
                }
                me.bonus = recordBuffer[pos + 32];
                me.bonusPoints = recordBuffer[pos + 33];
                me.round = recordBuffer[pos + 34];
                // round is 1-based, so a stored round of 1 gives level 0.
                me.levelIndex = me.round - 1;
            }
            tableStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Draws s in uppercase as block glyphs made of filled rectangles, working in 8.8 fixed point
     * (values shifted left by 8) so that fractional bar sizes scale smoothly. h1 and h2 are the
     * bar thickness and cell step, h3 is the full glyph height (4.6 steps) and h5 is the advance
     * per character (5.6 steps). All of them grow linearly with scale: scale 4 gives h1 = 400 (1
     * px), h3 = 1840 (7 px) and h5 = 2240 (8.75 px).
     */
    public final void drawText(RaceCanvas me, Graphics g, String s, int scale, int xOffset, int xBase, int yBase, int color) {
        int h1 = (scale + 4) * 50;
        int h2 = (scale + 4) * 50;
        int h3 = (scale + 4) * 230;
        int h5 = (scale + 4) * 280;
        g.setColor(color);
        // The mask table covers only 'A'..'[' plus '.', so the accented name is swapped for plain
        // Rio before indexing. The == test matches only that same string instance.
        if (s == "R\u00edo")
            s = "Rio";
        String up = s.toUpperCase();
        // Centres the string on xBase + xOffset, then shifts it right by two bar widths. For two
        // characters at scale 4 with centre 100 this is 25600 - 2240 + 800 = 24160, so x = 94.
        int sx = ((xBase + xOffset) << 8) - ((up.length() * h5) >> 1) + h1 + h1;
        int sy = yBase << 8;
        int dx = sx, dy = sy;
        // Segment bit masks for the letters 'A'..'Z' and '['
        int[] mask = { 0xb1, 0x2b1, 0x221, 0x231, 0x2a1, 0xa1, 0x6a1, 0x91, 0xc, 0x210, 0x8001, 0x201, 0x35, 0x10011, 0x231, 0x8A1, 0x331, 0x2089,
                    0x16a0, 0x24, 0x211, 0x211, 0x215, 0x91, 0x90, 0x602a0, 0x80 };

        for (int idx = 0; idx < up.length(); idx++) {
            int bits;
            if (up.charAt(idx) == '.') {
                bits = 0x80000;
            } else {
                // Characters below 'A', such as digits and spaces, draw nothing but still take a
                // cell, because x is computed from idx rather than from a running position.
                if (up.charAt(idx) - 65 < 0) {
                    continue;
                }
                bits = mask[up.charAt(idx) - 65];
            }

            // Vertical bars: bits 1, 2, 4, 8 and 16 draw full-height strokes in columns 0 to 4 as
            // x steps by h2. The other bits in this block draw shorter strokes in those same
            // columns.
            int x = dx + idx * h5;
            int y = dy;
            if ((bits & 0x1) == 1) {
                g.fillRect(x >> 8, y >> 8, h1 >> 8, h3 >> 8);
            }

            if ((bits & 0x20000) == 131072) {
                g.fillRect(x >> 8, (y + h2 + h2) >> 8, h1 >> 8, (h2 + (h2) + h2) >> 8);
            }

            if ((bits & 0x1000) == 4096) {
                g.fillRect(x >> 8, y >> 8, h1 >> 8, (h2 + (h2) + h2 - (h2 >> 2)) >> 8);
            }

            x += h2;
            if ((bits & 2) == 2) {
                g.fillRect(x >> 8, y >> 8, h1 >> 8, h3 >> 8);
            }

            if ((bits & 524288) == 524288) {
                // Bit 0x80000 is set by the '.' branch above and draws a two-by-two cell block at
                // column 1, rows 3 and 4.
                g.fillRect(x >> 8, (y + h2 + h2 + h2) >> 8, (h1 + h1) >> 8, (h2 + h2) >> 8);
            }

            x += h2;
            if ((bits & 4) == 4) {
                g.fillRect(x >> 8, y >> 8, h1 >> 8, h3 >> 8);
            }

            x += h2;
            if ((bits & 8) == 8) {
                g.fillRect(x >> 8, y >> 8, h1 >> 8, h3 >> 8);
            }

            if ((bits & 0x2000) == 8192) {
                g.fillRect(x >> 8, (y + h2 + h2) >> 8, (h1 + h1) >> 8, (h2 + (h2) + h2 - (h2 >> 2)) >> 8);
            }

            x += h2;
            if ((bits & 16) == 16) {
                g.fillRect(x >> 8, y >> 8, h1 >> 8, h3 >> 8);
            }

            if ((bits & 1024) == 1024) {
                g.fillRect(x >> 8, (y + h2 + h2) >> 8, h1 >> 8, (h2 + (h2) + h2) >> 8);
            }

            if ((bits & 262144) == 262144) {
                g.fillRect(x >> 8, y >> 8, h1 >> 8, (h2 + (h2) + h2 - (h2 >> 2)) >> 8);
            }

            if ((bits & 2048) == 2048) {
                g.fillRect(x >> 8, y >> 8, h1 >> 8, (h2 + (h2) + h2 - (h2 >> 2)) >> 8);
            }

            if ((bits & 32768) == 32768) {
                g.fillRect(x >> 8, y >> 8, h1 >> 8, (h2 + h2 - (h2 >> 2)) >> 8);
                g.fillRect(x >> 8, (y + h2 + h2 + h2) >> 8, h1 >> 8, (h2 + h2 - (h2 >> 2)) >> 8);
            }

            // x returns to the glyph's left edge for the horizontal bars. Bits 32, 64, 128, 256
            // and 512 draw five-cell-wide strokes on rows 0 to 4 as y steps by h2.
            x = dx + idx * h5;
            if ((bits & 32) == 32) {
                g.fillRect(x >> 8, y >> 8, (h1 * 5) >> 8, h2 >> 8);
            }

            if ((bits & 8192) == 8192) {
                g.fillRect(x >> 8, y >> 8, (h1 * 4) >> 8, h2 >> 8);
            }

            y += h2;
            if ((bits & 64) == 64) {
                g.fillRect(x >> 8, y >> 8, (h1 * 5) >> 8, h2 >> 8);
            }

            // Bit 65536 adds one cell on each of rows 1, 2 and 3, moving one h1 further right per
            // row to form a diagonal.
            if ((bits & 65536) == 65536) {
                g.fillRect((x + h1) >> 8, y >> 8, (h1 * 1) >> 8, h2 >> 8);
            }

            y += h2;
            if ((bits & 128) == 128) {
                g.fillRect(x >> 8, y >> 8, (h1 * 5) >> 8, h2 >> 8);
            }

            if ((bits & 65536) == 65536) {
                g.fillRect((x + h1 + h1) >> 8, y >> 8, (h1 * 1) >> 8, h2 >> 8);
            }

            if ((bits & 32768) == 32768) {
                g.fillRect(x >> 8, y >> 8, (h1 * 4) >> 8, h2 >> 8);
            }

            y += h2;
            if ((bits & 256) == 256) {
                g.fillRect(x >> 8, y >> 8, (h1 * 5) >> 8, h2 >> 8);
            }

            if ((bits & 65536) == 65536) {
                g.fillRect((x + h1 + h1 + h1) >> 8, y >> 8, (h1 * 1) >> 8, h2 >> 8);
            }

            y += h2;
            if ((bits & 512) == 512) {
                g.fillRect(x >> 8, y >> 8, (h1 * 5) >> 8, h2 >> 8);
            }
        }

    }

    /**
     * Paints one frame of the credits screen. The credit lines and the logo sit one pixel higher
     * for each tick that waitTicks has counted down. The header and footer images are drawn
     * afterwards, so they cover text that scrolls under them.
     */
    public final void drawAbout(RaceCanvas me, Graphics g) {
        me.paintMenu(g, 1, 0, 0);
        for (int i = 0; i < GameTables.creditLines.length; i++) {
            me.drawCenteredText(g, GameTables.creditLines[i], 80 + i * 18 + me.waitTicks, 16777215);
        }
        g.drawImage(me.thqImage, 56, 74 + me.waitTicks + 40, 0);
        g.drawImage(me.headerImage, 0, 0, 0);
        g.drawImage(me.footerImage, 0, me.screenHeight - me.footerImage.getHeight(), 0);
        // 131586 is 0x020202, so each scrollOffset step dims all three channels of white by 2; at
        // scrollOffset 10 the colour is 0xEBEBEB.
        me.drawLabel(g, me.labels[RaceCanvas.headerLabelIdx], 16 + me.scrollOffset, 16, 16777215 - me.scrollOffset * 131586);
        g.getFont();
        me.drawLabel(g, me.labels[RaceCanvas.rightSoftLabel], 2, 185, 16777215);
        // The scroll stops once waitTicks equals -382 or -700.
        if (me.waitTicks != -382 && me.waitTicks != -700) {
            me.waitTicks--;
        }
        me.drawLabel(g, me.labels[RaceCanvas.blankLabel], 2, 188, 16777215);
        // cooldown makes the -6 key act only once.
        if (me.cooldown == 0 && (me.keyCode == RaceCanvas.KEY_SOFT_LEFT)) {
            me.cooldown = 1;

            me.showScreen(RaceCanvas.STATE_MAIN_MENU);
        }
    }

    /**
     * Stores each int little-endian in 4 bytes at buf[pos + offset]. The returned pos grows by 4 *
     * count but excludes offset, so callers must add offset again, as syncCareer does.
     */
    private int writeInts(byte[] buf, int pos, int offset, int[] arr, int count) {
        for (int i = 0; i < count; pos += 4) {
            buf[pos + offset] = (byte) (arr[i] & 255);
            buf[pos + offset + 1] = (byte) (arr[i] >> 8 & 255);
            buf[pos + offset + 2] = (byte) (arr[i] >> 16 & 255);
            buf[pos + offset + 3] = (byte) (arr[i] >> 24 & 255);
            ++i;
        }

        return pos;
    }

    /**
     * Inverse of writeInts. Each signed byte is lifted to 0..255 before shifting so that sign
     * extension cannot spill into the upper bits, and the top byte's shift wraps the sum back to
     * the original sign. Bytes FF FF FF FF give 255 + 65280 + 16711680 + (255 << 24) = -1. Returns
     * pos advanced by 4 * count, with offset excluded.
     */
    private int readInts(byte[] buf, int pos, int offset, int[] out, int count) {
        for (int i = 0; i < count; pos += 4) {
            out[i] = buf[pos + offset];
            if (out[i] < 0) {
                out[i] += 256;
            }

            int b = buf[pos + offset + 1];
            if (b < 0) {
                b += 256;
            }

            out[i] += b << 8;
            b = buf[pos + offset + 2];
            if (b < 0) {
                b += 256;
            }

            out[i] += b << 16;
            b = buf[pos + offset + 3];
            if (b < 0) {
                b += 256;
            }

            out[i] += b << 24;
            ++i;
        }

        return pos;
    }


    /**
     * Reports whether "ptable" holds any record. Opening with create set to true makes an empty
     * store when none exists, and any exception yields false.
     */
    public final boolean hasCareer(RaceCanvas me) {
        try {
            tableStore = RecordStore.openRecordStore("ptable", true);
            if (tableStore.getNumRecords() == 0) {
                tableStore.closeRecordStore();
                return false;
            } else {
                tableStore.closeRecordStore();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Record 1 holds language and soundOn in its first two bytes, and bytes 2 and 3 stay zero.
     * When mode is 1 or the store is empty, the current values are written instead of read.
     */
    public final void syncLanguage(RaceCanvas me, int mode) {
        byte[] buf = new byte[4];
        try {
            languageStore = RecordStore.openRecordStore("lang", true);
            if (languageStore.getNumRecords() != 0 && mode != 1) {
                byte[] record = languageStore.getRecord(1);
                me.language = record[0];
                me.soundOn = record[1];
            } else {
                buf[0] = me.language;
                buf[1] = (byte) me.soundOn;
                // Adding to an empty store creates record 1, the ID used by the read branch and by
                // setRecord.
                if (languageStore.getNumRecords() == 0) {
                    languageStore.addRecord(buf, 0, 4);
                } else {
                    languageStore.setRecord(1, buf, 0, 4);
                }
            }

            languageStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Expands the quarter-wave tables into 360-entry tables indexed by whole degrees. It reads
     * quarter indices 0..90, so each quarter table needs 91 entries. Every other quadrant reuses
     * the first by mirroring (index 90 - i) and negation; for example sinTable[100] is
     * sinQuarter[80] and cosTable[100] is -cosQuarter[80].
     */
    public final void initAngleTables(RaceCanvas me) {
        for (int i = 0; i < 90; i++) {
            me.sinTable[i] = GameTables.sinQuarter[i];
            me.sinTable[i + 90] = GameTables.sinQuarter[90 - i];
            me.sinTable[i + 180] = (short) (-GameTables.sinQuarter[i]);
            me.sinTable[i + 270] = (short) (-GameTables.sinQuarter[90 - i]);
            me.cosTable[i] = GameTables.cosQuarter[i];
            me.cosTable[i + 270] = GameTables.cosQuarter[90 - i];
            me.cosTable[i + 180] = (short) (-GameTables.cosQuarter[i]);
            me.cosTable[i + 90] = (short) (-GameTables.cosQuarter[90 - i]);
        }
    }

    /**
     * Reads record 1 of "hstable" into the GameTables name, score and time arrays, or writes them
     * when mode is 1 or the store is empty. Layout: 72 high-score names of 12 bytes at 0..863, 72
     * time names at 864..1727, 72 high scores at 1728..2015 and 72 time values at 2016..2303, with
     * the ints stored little-endian.
     */
    public final void syncHighScores(RaceCanvas me, int mode) {
        char nameLength = 12;
        char[] chars = new char[nameLength];

        try {
            tableStore = RecordStore.openRecordStore("hstable", true);
            int pos;
            int row;
            if (tableStore.getNumRecords() != 0 && mode != 1) {
                scoreBuffer = tableStore.getRecord(1);
                pos = 0;

                for (row = 0; row < 72; row++) {
                    for (int k = 0; k < nameLength; k++) {
                        // Names always take 12 bytes with no terminator, so any padding stored
                        // with a name comes back as part of the String.
                        chars[k] = (char) scoreBuffer[pos];
                        pos++;
                    }

                    GameTables.highNames[row] = String.valueOf(chars);
                }

                for (row = 0; row < 72; row++) {
                    for (int k = 0; k < nameLength; k++) {
                        chars[k] = (char) scoreBuffer[pos];
                        pos++;
                    }

                    GameTables.timeNames[row] = String.valueOf(chars);
                }

                // Offset 0 makes the returned pos the true byte position, which is 2016 after the
                // scores.
                pos = this.readInts(scoreBuffer, pos, 0, GameTables.highScores, 72);
                this.readInts(scoreBuffer, pos, 0, GameTables.timeValues, 72);
                tableStore.closeRecordStore();
            } else {
                int writePos = 0;
                // On first run only the names are seeded, with the 8 defaults repeating every 8
                // rows (row 9 gets defaultNames[1]). Scores and times are written as GameTables
                // currently holds them.
                if (tableStore.getNumRecords() == 0) {
                    for (row = 0; row < 72; row++) {
                        GameTables.highNames[row] = GameTables.defaultNames[row & 7];
                        GameTables.timeNames[row] = GameTables.defaultNames[row & 7];
                    }
                }

                for (row = 0; row < 72; row++) {
                    // Exactly 12 chars are copied, so every name must be at least 12 characters
                    // long.
                    char[] name = GameTables.highNames[row].toCharArray();

                    for (int k = 0; k < nameLength; k++) {
                        scoreBuffer[writePos] = (byte) name[k];
                        writePos++;
                    }
                }

                for (row = 0; row < 72; row++) {
                    char[] name = GameTables.timeNames[row].toCharArray();

                    for (int k = 0; k < nameLength; k++) {
                        scoreBuffer[writePos] = (byte) name[k];
                        writePos++;
                    }
                }

                pos = this.writeInts(scoreBuffer, writePos, 0, GameTables.highScores, 72);
                this.writeInts(scoreBuffer, pos, 0, GameTables.timeValues, 72);
                if (tableStore.getNumRecords() == 0) {
                    tableStore.addRecord(scoreBuffer, 0, 2500);
                } else {
                    tableStore.setRecord(1, scoreBuffer, 0, 2500);
                }
                tableStore.closeRecordStore();
            }
        } catch (Exception e) {
        }

    }

}
