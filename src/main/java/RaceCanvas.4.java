import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RaceCanvas extends FullCanvas {
    public static int titleIndex2;
    long currentTime;
    int disableTimer;
    public static int rankCurrentIndex;
    int startCounter;
    int introFrame;
    int lift;
    public static int keyState;
    public static int infoIndex;
    int distance3;
    int phase;
    int step;
    int itemSlot0;
    public static int lockedIndex;
    int[] slotFlags;
    int lean;
    int warTimer;
    public static int rankPrefixIndex;
    public static int disabledIndex;
    int keyCode;
    int health;
    int[] scoreValues;
    int[] carAngles;
    int drawBase;
    int[] lastPositions;
    int hitCount;
    int screenWidth;
    int lifeTimer;
    int screenHeight;
    int crashTimer;
    int leftTimer;
    public static int speedIndex;
    int[] hiddenFlags;
    String[] labels;
    int[] rowStats;
    long bestTime;
    public static int frameCounter2;
    long bestScore;
    int armStep;
    byte difficulty2;
    short[] sinTable;
    Image sprite;
    int hitFlag;
    int slotScroll;
    int keySlot;
    public static int sceneIndex;
    Random random;
    int brakeLock;
    int[] particleX;
    public static int menuCountB;
    public static int rankBase;
    int[] particleY;
    public static int valueBase;
    short[] cosTable;
    char[] nameBuffer;
    public static int colorTextBase;
    int[] particleAge;
    int lastPower;
    int[] particleDir;
    int brakeState;
    int levelIndex;
    public static int helpBase;
    int baseIndex;
    int choiceIndex;
    int crashFlag;
    public static int moveTextBase;
    int difficulty;
    int next;
    int drift;
    public static int screenState;
    long nextEvent;
    public static int stageIndex;
    int lanesOpen;
    int mode;
    static final int BACK_INDEX = 14;
    int counter;
    Image arrowImage;
    int[] speed;
    char[] altNameBuffer;

    private void initGame(Graphics g) {
        loadTrack();
        initTables();
        gameAction();
        updateTrack();
        runScript();
        updateCars(g);
        drawRoad(g);
        paintMenu(g, 0, 0, 0);

        screenState = 3;
        // next is set to 1 so drawMenuItems ignores the up/down state until something clears it
        // back to 0.
        next = 1;
        introFrame = 0;
        warTimer = 0;
        lifeTimer = 0;
        hitCount = 0;
        health = 0;
        crashTimer = 0;
        startCounter = 0;
        drift = 0;
        // Both deadlines are set relative to currentTime, 600000 and 120000 ahead, so currentTime
        // must already be current when this runs.
        bestTime = currentTime + 600000L;
        bestScore = currentTime + 120000L;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void drawHud(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        drawLabel(g, labels[stageIndex] + (levelIndex + 1),
                90, 40, 0xFFFFFF);
        if (difficulty2 > 0) {
            drawLabel(g, labels[titleIndex2], 82, 60, 0xFFFFFF);
        } else {
            drawLabel(g, labels[titleIndex2], 90, 60, 0xFFFFFF);
        }
        drawLabel(g, labels[colorTextBase + levelIndex], 90, 74, 0xFFFFFF);

        g.setColor(0x000000);
        g.fillRect(86, 90, 100, 20);
        g.fillRect(94, 120, 100, 54);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (disableTimer == levelIndex + 1) {
            drawLabel(g, labels[rankCurrentIndex], 90, 94, 0xFFFF00);
        } else if (disableTimer < levelIndex + 1) {
            drawLabel(g, labels[lockedIndex], 90, 94, 0xFF0000);
        } else {
            drawLabel(g, labels[disabledIndex], 90, 94, 0xC0C0C0);
        }

        drawLabel(g, labels[infoIndex], 100, 124, 0xFFFFFF);
        if (disableTimer == 1) {
            drawLabel(g, labels[rankPrefixIndex]+"--", 100, 144, 0xE0E0E0);
        } else {
            drawLabel(g, labels[rankPrefixIndex]+itemSlot0+labels[valueBase+itemSlot0], 100, 144, 0xE0E0E0);
        }
        drawLabel(g, labels[speedIndex]+scoreValues[0], 100, 160, 0xE0E0E0);
    }

    private void drawArrows(Graphics g,int cx) {
        g.setColor(0xFFFFFF);
        for (int i=0;i<4;i++) {
            g.drawLine(cx+i,190+i,cx+i,196-i);
            g.drawLine(cx-10-i,190+i,cx-10-i,196-i);
        }
    }
    public final void drawSelector(Graphics g,int cx,int dirL,int dirR) {
        g.setColor(0xFFFFF0);
        if (dirL==1) for (int i=0;i<4;i++) g.drawLine(cx+i,190+i,cx-i,190+i);
        if (dirR==1) { for (int i=0;i<4;i++) g.drawLine(cx-10+i,194-i,cx-10-i,194-i); }
    }

    // 高速时从屏幕中心向外飞散的粒子
    private void drawSpeedLines(Graphics g) {
        int count = 6;
        if (difficulty == 1) {
            count = 3;
        }
        if (speed[0] > 40) {
            for (int i = 0; i < count; i++) {
                if (particleAge[i] > 130) {
                    // Staggering the restart age by i*10 keeps the particles from respawning in
                    // the same frame.
                    particleAge[i] = i * 10;
                    // Direction indices are 0..345 in steps of 23 (0xf * 23), so cosTable and
                    // sinTable need at least 346 entries.
                    particleDir[i] = (random.nextInt() & 0xf) * 23;
                    // Positions are fixed point with 8 fraction bits; the age offset starts each
                    // particle part-way out from the centre.
                    particleX[i] = ((screenWidth >> 1) << 8) + cosTable[particleDir[i]] * particleAge[i];
                    particleY[i] = ((screenHeight >> 1) << 8) + sinTable[particleDir[i]] * particleAge[i];
                }
                g.drawImage(sprite, particleX[i] >> 8, particleY[i] >> 8, 0);
                // The divisor grows with the index, 128 for i=0 up to 768 for i=5, so later
                // particles move slower.
                particleX[i] += cosTable[particleDir[i]] * speed[0] / ((i + 1) << 7);
                particleY[i] += sinTable[particleDir[i]] * speed[0] / ((i + 1) << 7);
                particleAge[i]++;
            }
        }
    }

    // 绘制菜单项并处理上下选择，返回新的选中项
    private int drawMenuItems(Graphics g,int sel,int labelIdx,int count,int cx,int cy,int itemH) {
        for (int i=0;i<count;i++) {
            int selBounce;
            if (i==sel) {
                if (screenState != 7 && screenState != 16 && difficulty2 == 0)
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                else
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                selBounce = 16777215;
                // The highlight bar is drawn only once the slide-in offset has reached 0.
                if (hiddenFlags[i]==0) {
                    if (labelIdx!=menuCountB) for (int j=0;j<100;j=j+2) {
                        g.setColor(j*255);
                        g.fillRect(cx+j-10,cy+i*itemH,10,20);
                    }
                    g.setColor(0xC00000); g.fillRect(cx-10,cy+i*itemH,4,20);
                }
            } else {
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                selBounce = 0xC0C0C0;
            }
            if (screenState==21 && i==1) {
                drawLabel(g,labels[labelIdx+i]+labels[rankBase+choiceIndex],  cx+4+hiddenFlags[i]  ,cy+4+i*itemH,selBounce);
            }
            if (screenState==9 && i>0 && i<5) {
                if (i==1) {
                    drawLabel(g,labels[labelIdx+i]+String.valueOf(nameBuffer),  cx+4+hiddenFlags[i]  ,cy+4+i*itemH,selBounce);
                } else if (i==2) {
                    drawLabel(g,labels[labelIdx+i]+String.valueOf(altNameBuffer),cx+4+hiddenFlags[i],cy+4+i*itemH,selBounce);
                } else if (i==3) {
                    drawLabel(g,labels[labelIdx+i]+labels[moveTextBase+keySlot*3],cx+4+hiddenFlags[i],cy+4+i*itemH,selBounce);
                } else if (i==4) {
                    int nw = g.getFont().stringWidth(labels[labelIdx+i]);
                    // The clip leaves a 32-pixel window, so slotScroll picks one 32-pixel frame
                    // out of arrowImage; the full-screen clip is restored right after.
                    g.setClip(cx+7+hiddenFlags[i]+nw+30, cy+i*itemH-2, 32, 22);
                    g.drawImage(arrowImage, cx+7+hiddenFlags[i]+nw-32*slotScroll+30, cy+i*itemH-2, 0);
                    g.setClip(0,0,screenWidth,screenHeight);
                }
            } else if (i==3 && (screenState==6||screenState==18)) {
                if (difficulty2 == 3) {
                    drawLabel(g,labels[labelIdx+i],   cx+4+hiddenFlags[i],   cy+4+i*itemH,   selBounce);
                    drawLabel(g,labels[helpBase+lanesOpen],cx+4+hiddenFlags[i],cy+4+i*itemH+12,selBounce);
                } else {
                    drawLabel(g,labels[labelIdx+i]+labels[helpBase+lanesOpen],cx+4+hiddenFlags[i],cy+4+i*itemH,selBounce);
                }
            }
            if (screenState==5) {
                if (i<6) drawLabel(g,labels[labelIdx+i],cx+4+hiddenFlags[i],cy+4+i*itemH,selBounce);
                else drawLabel(g,"关于游戏",cx+4+hiddenFlags[i],cy+4+i*itemH,selBounce);
            } else {
                drawLabel(g,labels[labelIdx+i],cx+4+hiddenFlags[i],cy+4+i*itemH,selBounce);
            }
            // 菜单项滑入动画
            if (hiddenFlags[i]>0) { hiddenFlags[i]-=16; if(hiddenFlags[i]<0) hiddenFlags[i]=0; }
        }
        // At most one step per press: the selection moves only while next is 0, stays within
        // 0..count-1, and sets next again.
        if (next==0) {
            if ((keyState&8)==8) { if (sel<count-1) sel++; next=1; }
            if ((keyState&4)==4) { if (sel>0)       sel--; next=1; }
        }
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        return sel;
    }

    private void gameAction() {
        int cnt = speed[0]/4;
        // While an event is pending, the car only coasts down 10 per call, never below 0, and
        // steering is skipped.
        if (nextEvent>0L) {
            if (speed[0]>0) speed[0]-=10;
            if (speed[0]<0) speed[0]=0;
            return;
        }
        // The drift limit follows speed: speed 40 gives 10, and anything from 64 up is capped at
        // 16.
        if (cnt>16) cnt=16; else if (cnt<-16) cnt=-16;
        lastPositions[0]=carAngles[0];
        if (leftTimer<=0 && armStep<=0) {
            if ((keyState&1)==1) {
                if (drift>-cnt) drift-=2;
                // Steering against the current drift adds an extra 4 per call, so the car
                // straightens faster than it turns.
                if (drift>0) { drift-=4; if(drift<0) drift=0; }
                if (drift<-cnt) drift=-cnt;
            } else if ((keyState&2)==2) {
                if (drift<cnt) drift+=2;
                if (drift<0){ drift+=4; if(drift>0) drift=0; }
                if (drift>cnt) drift=cnt;
            } else {
                if (drift>0) drift--; else if (drift<0) drift++;
            }
        }
        if ((keyState&8)==8 && speed[0]>0 && brakeLock==0) {
            speed[0]-=6+rowStats[1]/5;
            if(speed[0]<0) speed[0]=0;
        } else if (((keyState&4)==4||(brakeState==1&&speed[0]>0))&&speed[0]<450+rowStats[2]&&brakeLock==0&&crashTimer==0) {
            // The gain shrinks as speed nears the top: with rowStats at 0 and speed 150,
            // (450-150)/30 = 10. rowStats[3] must stay below 300 or the divisor reaches 0.
            int s=(450+rowStats[2]-speed[0])/(30-rowStats[3]/10); if(s==0)s=1;
            speed[0]+=s;
        } else if (speed[0]>0) {
            int s=speed[0]/50; if(s==0)s=1; speed[0]-=s;
        }
        // Turning weakens with speed: 100 gives 250, 400 would give 100 but is floored to 150, and
        // a stopped car never turns.
        int turn=(600-speed[0])/2; if(turn<150)turn=150; if(speed[0]==0)turn=0;
        // rowStats[0] must not be 100 or this divides by zero.
        int carY=drift*turn/(100-rowStats[0]);
        carAngles[0]+=carY;
        // dv must not reach 0, which limits how large lanesOpen plus difficulty may get.
        if (lean!=0) { int side=lean*baseIndex/110; int dv=800-lanesOpen*100-difficulty*100; carAngles[0]+=side*speed[0]/dv; }

        // 驶出路面或撞车时减速
        lift=0;
        if (carAngles[0]<-320||carAngles[0]>320||crashTimer>0) {
            // lift cycles 1..4 from bits 6 and 7 of the distance covered off the road.
            distance3+=speed[0]; lift=(distance3>>6&3)+1;
            if (speed[0]>40) speed[0]-=speed[0]/10; crashFlag=1;
        }
        hitFlag=0;
        int alpha=speed[0]/2; if(speed[0]==0)alpha=0;
        int ofs=drift*alpha/100;
        // drawBase uses the angle before the ±610 clamp below, so it can follow an out-of-range
        // value for one frame.
        drawBase=-80-carAngles[0]/20;
        if(carAngles[0]<-610) carAngles[0]=-610;
        if(carAngles[0]>610)  carAngles[0]=610;
        if(drift==0){
            // 42 and 35 are the '*' and '#' key codes. leftTimer wraps back to 8 past 12 and
            // armStep to 4 past 6, and the event is queued on every fourth frame only.
            if(keyCode==42&&speed[0]>lastPower+4){
                if(leftTimer==0) leftTimer=1;
                if(leftTimer>12) leftTimer=8;
                if((frameCounter2&3)==0) queueEvent(3,5);
            }
            if(keyCode==35&&(keyState&8)==8&&speed[0]>0){
                if(armStep==0) armStep=1;
                if(armStep>6) armStep=4;
                if((frameCounter2&3)==0) queueEvent(4,5);
            }
        }
    }

}
