/*
 * Draws a page-curl effect on an Android Canvas and drives it from touch input. setup copies
 * bitmaps and page corners from a PageCurlParams, turns the corners into y-up points and edges,
 * and seeds the vertex arrays. onTouch picks a corner on ACTION_DOWN, recomputes the curl on each
 * move through computeCurl, and on ACTION_UP sets phase, direction and targetPoint. While phase is
 * 1004 or 1005, each draw call first steps targetPoint toward an end point through advanceCurl,
 * which calls computeCurl again. After setup, only computeCurl rewrites the arrays; draw just
 * reads them.
 */
package com.tormelin.bookread.ndb.effect.curl2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.tormelin.bookread.ndb.effect.BaseEffect;
import com.tormelin.bookread.ndb.effect.EffectFrame;
import com.tormelin.bookread.ndb.effect.geometry.Line;
import com.tormelin.bookread.ndb.effect.geometry.Point2;
import com.tormelin.changdulib.util.Logger;

/**
 * Page-curl effect with coordinates kept in a y-up frame: Point2 and Line values hold negated
 * screen y, and the vertex arrays hold screen y again. phase runs from 1001 to 1005 and
 * direction is 2000 or 2001.
 */
public class PageCurlEffect extends BaseEffect {

    private  boolean hasCorner = false;
    private Point2 cornerPoint;
    private Point2 originPoint;
    private Point2 leftPoint;
    private Point2 rightPoint;

    private Point2 bottomPoint;
    /**
     * These are static, so every instance shares them and each setup call overwrites them. They
     * keep screen y with the offsets applied, unlike the Point2 fields built from them.
     */
    private static int cornerX, cornerY;
    private static int originX, originY;
    private static int leftX, leftY;
    private static int rightX, rightY;
    private static int bottomX, bottomY;

    /**
     * topOffset moves the top corners and the drawn page bitmaps down; bottomOffset moves the
     * bottom corners up.
     */
    private int topOffset;
    private int bottomOffset;
    
    /** 底部左圆角下部点xy */
    private Point2 leftBottomPoint;
    /** 底部右圆角下部点xy */
    private Point2 rightBottomPoint;

    /** 触摸的x,y坐标 */
    private Point2 touchPoint;
    /** 目标x,y坐标 */
    private Point2 targetPoint;
    private Point2 centerPoint;
    private Point2 intersectPoint;
    /** 顶部线段 */
    private Line topEdge;
    /** 底部线段 */
    private Line bottomEdge;
    private Line rightEdge;
    private Line foldLine;

    private Line foldLeftSegment;
    private Line foldRightSegment;

    private Line cutSegment;
    private Line clipSegment;

    private Bitmap nextBitmap;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /** 翻页背景 */
    private Bitmap topShadowBitmap;
    /** 翻页背后的阴影 */
    private Bitmap bottomShadowBitmap;

    /** 翻页底部效果右下角弧线 */
    private Bitmap cornerBitmap;

    /** 多边行顶点数 */
    private int fanVertexCount = 8;
    /** 条形顶点数 */
    private int stripVertexCount = 8;
    /** 四边型顶点数 */
    private int quadVertexCount = 8;

    /**
     * Each array holds four x,y pairs in screen space. Canvas.drawVertices counts vertices as
     * floats, so a count of 8 means four vertices, drawn through indices as a two-triangle strip.
     */
    private float[] fanVertices = new float[fanVertexCount];
    private float[] stripVertices = new float[stripVertexCount];
    private float[] shadowVertices = new float[stripVertexCount];
    private float[] edgeVertices = new float[quadVertexCount];

    /** 顶点索引 */
    private short[] indices = new short[] {0, 1, 2, 3};

    /** 背景区贴图 */
    private float[] stripTexCoords = new float[] {
    0.0f, 188, 139, 188,
            0.0f, 0.0f, 188, 0.0f };
    private float[] fanTexCoords = new float[] {
    31, 31, 0, 31,
            31, 0, 0.0f, 0.0f };

    /** 翻页背阴效果 */
    private int[] upperShadowColors = new int[] {
    0xBB222222, 0xFFFFFF,
            0xBB222222, 0xFFFFFF,
            0x5FFF1100, 0x5FFF1100,
            0x5FFF1100, 0x5FFF1100 };
    /** 翻页背阴效果 */
    private int[] lowerShadowColors = new int[] {
    0xFFFFFF, 0xBB222222,
            0xFFFFFF, 0xBB222222,
            0x5FFF1100, 0x5FFF1100,
            0x5FFF1100, 0x5FFF1100 };

    /**
     * Screen positions of the last ACTION_DOWN and ACTION_UP. Like swipeSeconds and swipeDistance,
     * they are read only by the swipe-speed test in onTouch.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private float swipeSeconds;
    private float swipeDistance;
    /** 触摸点与右下角点之间的距离 */
    private double distToBottom;
    /** 触摸点与左下角点之间的距离 */
    private double distToTop;

    /** 左滑翻页的速度阈值（像素/秒） */
    private static final float SPEED_THRESHOLD = 700;
    /** 可拖动 */
    private boolean dragging = false;
    /** 多边行阴影偏移 */
    private static final int FOLD_OFFSET = 40;
    /** 阴影透明度 */
    private static final int SHADOW_ALPHA = 160;
    private boolean cornerAtEdge = false;
    /**
     * pagePaint gets a shader over the curling page in setup. bitmapPaint has no shader and draws
     * the plain bitmaps and the color-filled shadow quads.
     */
    private Paint pagePaint = new Paint();
    private Paint bitmapPaint = new Paint();
    private Paint topShadowPaint = new Paint();
    private Paint bottomShadowPaint = new Paint();
    /**
     * These lines run parallel to the fold and are reused across computeCurl calls; only their
     * slope, intercept and end points change.
     */
    private Line shadowTopSegment = new Line();
    private Line shadowBottomSegment = new Line();

    /**
     * Casts params to PageCurlParams, so any other EffectFrame throws ClassCastException. It
     * builds the points and edges, reseeds the vertex arrays, and for phase 1004 or 1005 starts
     * the loop. It always returns true.
     */
    @Override
    public boolean setup(EffectFrame params) {
        // The phase comes from getPhase and the direction from getDirection. The rest of the
        // class reads phase and direction in that sense.
        PageCurlParams curParams = (PageCurlParams) params;
        phase = curParams.getPhase();
        direction = curParams.getDirection();
        // The curling page comes from direction below. draw paints nextBitmap or frontBitmap as
        // the still page behind the curl.
        nextBitmap = curParams.getPrevBitmap();
        frontBitmap = curParams.getCurrentBitmap();
        backBitmap = curParams.getNextBitmap();
        topShadowBitmap = curParams.getPageBack();
        bottomShadowBitmap = curParams.getShadow();

        // Direction 2000 curls the next bitmap; any other direction curls the current bitmap.
        BitmapShader pageShader = null;
        if(direction == 2000){
            pageShader = new BitmapShader(backBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }else{
            pageShader = new BitmapShader(frontBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        pagePaint.setShader(pageShader);

        // The fan over the fold is textured from the pageBack bitmap through this shader.
        BitmapShader topShadowShader = new BitmapShader(topShadowBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        topShadowPaint.setShader(topShadowShader);
        topShadowPaint.setAlpha(SHADOW_ALPHA);

        BitmapShader bottomShadowShader = new BitmapShader(bottomShadowBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bottomShadowPaint.setShader(bottomShadowShader);
        bottomShadowPaint.setAlpha(SHADOW_ALPHA);

        topOffset = curParams.getTopOffset();
        bottomOffset = curParams.getBottomInset();

        // Example: width 720, height 1280, topOffset 60 and bottomOffset 40 give corner (0,60),
        // origin (720,60), left (0,1240), right (720,1240) and bottom (-720,1240).
        cornerX = curParams.getCornerX();
        cornerY = curParams.getCornerY() + topOffset ;
        originX = curParams.getTopRightX();
        originY = curParams.getTopRightY() + topOffset;
        leftX = curParams.getLeftX();
        leftY = curParams.getLeftY() - bottomOffset;
        rightX = curParams.getRightX();
        rightY = curParams.getRightY() - bottomOffset;
        bottomX = curParams.getBottomX();
        bottomY = curParams.getBottomY() - bottomOffset;

        // Negating y gives the y-up frame, so rightPoint in the example is (720,-1240), and a
        // larger y means higher on screen.
        cornerPoint = new Point2(cornerX, -cornerY);
        originPoint = new Point2(originX, -originY);
        leftPoint = new Point2(leftX, -leftY);
        rightPoint = new Point2(rightX, -rightY);
        bottomPoint = new Point2(bottomX, -bottomY);

        // rightEdge joins originPoint and rightPoint, which gives a vertical line at rightX.
        topEdge = new Line(cornerPoint, originPoint);
        bottomEdge = new Line(leftPoint, rightPoint);
        rightEdge = new Line(originPoint, rightPoint);

        // The touch hit points sit on the bottom corners. When hasCorner is set, they sit the
        // corner bitmap's height minus 5 above them.
        if (hasCorner) {
            cornerAtEdge = curParams.isFinished();
            cornerBitmap = curParams.getShadowBitmap();
            leftBottomPoint = new Point2(leftX, -(leftY - cornerBitmap.getHeight() + 5));
            rightBottomPoint = new Point2(rightX, -(rightY - cornerBitmap.getHeight() + 5));
        } else{
            leftBottomPoint = new Point2(leftX, -leftY);
            rightBottomPoint = new Point2(rightX, -rightY);
        }

        initVertices();

        // 开启动画
        switch (phase) {
            case 1004:// 向左翻页
                // Only the matching direction gets a fixed targetPoint and a callback. Otherwise
                // targetPoint keeps its old value, which is null on a fresh instance, and the
                // first draw then ends the animation through advanceCurl's null check.
                if(direction == 2000){
                    targetPoint = new Point2(320, -400);
                    callback.onComplete(direction);
                }
                looping = true;
                break;
            case 1005:// 向右翻页
                if(direction == 2001){
                    targetPoint = new Point2(-320, -400);
                    callback.onComplete(direction);
                }
                looping = true;
                break;
            default:
                break;
        }

        return true;
    }

    int drawCount = 0;
    /**
     * Returns true without painting when phase is 1003, or when advanceCurl reports the end point
     * was reached. Otherwise it paints one frame and returns false.
     */
    @Override
    public boolean draw(Canvas canvas) {
        drawCount++;
        switch (phase) {
            case 1004:// 向左翻页
                // The end point is bottomPoint, one page width left of the page, for direction
                // 2000, and rightPoint otherwise. advanceCurl moves targetPoint one step and
                // recomputes the vertices before they are drawn.
                if(advanceCurl(targetPoint, direction == 2000 ? bottomPoint : rightPoint)){
                    return true;
                }
                break;
            case 1005:// 向右翻页
                if(advanceCurl(targetPoint, direction == 2000 ? bottomPoint : rightPoint)){
                    return true;
                }
                break;
            case 1003:
                return true;
            default:
                break;
        }

        // Direction 2000 shows nextBitmap in phase 1005 and frontBitmap otherwise. Direction 2001
        // shows frontBitmap in 1004, nextBitmap in 1005 or 1002, and nothing in other phases. A
        // failed draw is only logged, and the layers below still paint.
        try{
            switch (direction) {
                case 2000:
                    if (phase == 1005) {
                        canvas.drawBitmap(nextBitmap, 0, topOffset, bitmapPaint);
                    } else {
                        canvas.drawBitmap(frontBitmap, 0, topOffset, bitmapPaint);
                    }
                    break;
                case 2001:
                    if (phase == 1004) {
                        canvas.drawBitmap(frontBitmap, 0, topOffset, bitmapPaint);
                    } else if (phase == 1005) {
                        canvas.drawBitmap(nextBitmap, 0, topOffset, bitmapPaint);
                    } else if (phase == 1002) {
                        canvas.drawBitmap(nextBitmap, 0, topOffset, bitmapPaint);
                    }
                    break;
            }
        }catch(Exception e){
            Logger.e("[play]phrase=" + phase + ", direction=" + direction);
        }

        // Each layer paints over the one before it. The order is: the curling page through
        // stripTexCoords, the colored quad between the fold and shadowBottomSegment, the fan with
        // the pageBack shader, then the colored quad between the fold and shadowTopSegment.
        canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP,
                stripVertexCount, stripVertices, 0, stripTexCoords, 0,
                null, 0, indices, 0, 4, pagePaint);

        // Colors are read one per vertex, so only the first four entries of each color array are
        // used.
        canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP,
                quadVertexCount, edgeVertices, 0, null, 0, lowerShadowColors, 0,
                indices, 0, 4, bitmapPaint);

        canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP,
                fanVertexCount, fanVertices, 0, fanTexCoords, 0,
                null, 0, indices, 0, 4, topShadowPaint);

        canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP,
                quadVertexCount, shadowVertices, 0, null, 0, upperShadowColors,
                0, indices, 0, 4, bitmapPaint);
        
        // The corner bitmap sits flush with the right edge when cornerAtEdge is set; otherwise its
        // left side is 45 px in from that edge. In both cases its bottom is 5 px above the bottom
        // corner.
        if(hasCorner){
            if (cornerAtEdge) {
                canvas.drawBitmap(cornerBitmap, rightX - cornerBitmap.getWidth(), rightY -cornerBitmap.getHeight() - 5,  bitmapPaint);
            }else{
                canvas.drawBitmap(cornerBitmap, rightX - 45, rightY - cornerBitmap.getHeight() - 5, bitmapPaint);
            }
        }

        return false;
    }

    /**
     * Always consumes the event. ACTION_DOWN acts only in phase 1001, moves act only while
     * dragging, and ACTION_UP settles the state and then runs a swipe-speed test.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        /** 触摸的x,y坐标 */
        float x = event.getX();
        // Touch y stays in screen space, matching the corner points that already include topOffset.
        float y = event.getY();

        touchPoint = new Point2(x, -y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (phase != 1001) {
                    break;
                }

                distToBottom = touchPoint.distanceTo(rightBottomPoint);
                distToTop = touchPoint.distanceTo(leftBottomPoint);

                // A touch within 90 px of the bottom-right hit point starts direction 2000;
                // failing that, one near the bottom-left hit point starts 2001. The right corner
                // is tested first, so it wins when both are close.
                if (distToBottom < 90) {// 向左
                    dragging = true;
                    phase = 1002;
                    direction = 2000;
                    // Seeding one pixel in from rightPoint on both axes gives a segment of slope
                    // -1, so a fold exists before any move.
                    touchPoint = new Point2(rightPoint.x - 1, rightPoint.y + 1);
                    computeCurl(touchPoint, rightPoint);
                } else if (distToTop < 90) {// 向右
                    dragging = true;
                    phase = 1002;
                    direction = 2001;
                    // Seeds next to bottomPoint, which is where the move mapping below puts a
                    // finger at x 0.
                    touchPoint = new Point2(bottomPoint.x + 1, bottomPoint.y + 1);
                    computeCurl(touchPoint, rightPoint);
                } else {
                    Logger.e("MotionEvent.ACTION_DOWN.error");
                    phase = 1003;
                    looping = false;
                }
                downX = x;
                downY = y;
            }
                break;

            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    switch (direction) {
                        case 2000:
                            computeCurl(touchPoint, rightPoint);
                            break;
                        case 2001:
                            // Maps finger x to bottomX + 2x, so the curl point moves twice as fast
                            // as the finger, starting one page width left. With width 720, x 0
                            // gives -720, x 360 gives 0 and x 720 gives 720.
                            computeCurl(new Point2(bottomX + 2 * touchPoint.x, touchPoint.y), rightPoint);
                            break;
                    }
                }
            }
                break;

            case MotionEvent.ACTION_UP: {
                if (phase == 1002) {
                    targetPoint = (Point2) touchPoint.clone();
                    switch (direction) {
                        case 2000:
                            // Compares the raw finger x against 40% of rightX, which is 288 for
                            // 720. Releasing left of it keeps direction 2000, so draw ends at
                            // bottomPoint, and fires the callback. Releasing further right
                            // switches to 2001, so draw moves back to rightPoint.
                            if (touchPoint.x < rightX * 0.4) {
                                if (dragging) {
                                    phase = 1004;
                                    direction = 2000;
                                    looping = true;
                                    callback.onComplete(direction);
                                }
                            } else {
                                if (dragging) {
                                    phase = 1004;
                                    direction = 2001;
                                }
                            }
                            break;
                        case 2001:
                            // Compares the raw finger x against 60% of rightX, which is 432 for
                            // 720. Left of it sets direction 2000, ending at bottomPoint; further
                            // right keeps 2001, ends at rightPoint and fires the callback.
                            if (touchPoint.x < rightX * 0.6) {
                                if (dragging) {
                                    // Reads fan vertex 0, the curl point actually drawn after the
                                    // 2x mapping and clamping, and negates it back into the y-up
                                    // frame.
                                    targetPoint = new Point2(fanVertices[0], -fanVertices[1]);
                                    phase = 1005;
                                    direction = 2000;
                                }
                            } else {
                                if (dragging) {
                                    targetPoint = new Point2(fanVertices[0], -fanVertices[1]);
                                    phase = 1005;
                                    direction = 2001;
                                    callback.onComplete(direction);
                                    looping = true;
                                }
                            }
                    }
                    dragging = false;
                }
                upX = x;
                upY = y;
                
                // Runs on every release, not only after a drag. It can turn 1003 or 1005 into 1004
                // without changing direction or targetPoint; a null targetPoint then stops at the
                // first draw.
                if(upX < downX){//左滑
                    swipeSeconds = (event.getEventTime() - event.getDownTime()) / 1000f;
                    swipeDistance  = (float)Math.hypot(downX - upX, downY- upY);
                    // Speed is in px/s: 210 px in 0.25 s gives 840, which passes. Since upX <
                    // downX makes the distance positive, a zero duration gives an infinite float
                    // speed, which also passes.
                    if(phase != 1004 && swipeDistance / swipeSeconds >= SPEED_THRESHOLD){
                        phase = 1004;
                    }
                }
            }
                break;
        }

        return true;
    }

    /**
     * 初始化静态顶点
     */
    private void initVertices() {
        // 背面区域顶点
        fanVertices[0] = rightPoint.x;
        fanVertices[1] = rightPoint.y;
        fanVertices[2] = rightPoint.x;
        fanVertices[3] = rightPoint.y;
        fanVertices[4] = rightPoint.x;
        fanVertices[5] = rightPoint.y;
        // 背面背阴区
        stripVertices[0] = rightPoint.x;
        stripVertices[1] = rightPoint.y;
        stripVertices[2] = rightPoint.x;
        // computeCurl never writes strip indices 2 or 3, so strip vertex 1 stays at (rightX,
        // rightY) for every frame.
        stripVertices[3] = -rightPoint.y;
        stripVertices[4] = rightPoint.x;
        stripVertices[5] = rightPoint.y;
        stripVertices[6] = rightPoint.x;
        stripVertices[7] = rightPoint.y;

        // 翻页阴影区
        shadowVertices[0] = rightPoint.x;
        shadowVertices[1] = rightPoint.y;
        shadowVertices[2] = rightPoint.x;
        shadowVertices[3] = -rightPoint.y;

        shadowVertices[4] = rightPoint.x;
        shadowVertices[5] = rightPoint.y;
        shadowVertices[6] = rightPoint.x;
        shadowVertices[7] = rightPoint.y;

        // 边缘
        edgeVertices[0] = rightPoint.x;
        edgeVertices[1] = rightPoint.y;
        edgeVertices[2] = rightPoint.x;
        edgeVertices[3] = -rightPoint.y;
        edgeVertices[4] = rightPoint.x;
        edgeVertices[5] = rightPoint.y;
        edgeVertices[6] = rightPoint.x;
        edgeVertices[7] = rightPoint.y;
    }

    /**
     * 根据触摸点进行卷页范围定位
     * 
     * @param touchPoint 要处理的x,y点
     * @param overshootPoint 目标x,y点
     */
    private void computeCurl(Point2 touchPoint, Point2 overshootPoint) {
        // computeCurl modifies its touchPoint argument. Here y is clamped so the point never goes
        // below the bottom edge, and the cap below may move it again. When called from
        // advanceCurl, the changes stay in targetPoint for the next frame.
        touchPoint.y = touchPoint.y > rightPoint.y ? touchPoint.y : rightPoint.y;// 限制过卷范围

        // 连接点
        foldLeftSegment = new Line(touchPoint, rightPoint);
        cutSegment = new Line(touchPoint, leftPoint);
        // A SLOPED segment from the curl point to rightPoint gets a fold along its perpendicular
        // bisector; any other result uses a vertical fold in the else branch.
        if (foldLeftSegment.getDirection() == Line.SLOPED) {
            // Caps the distance from leftPoint at the page width. With leftX 0 and leftY equal to
            // rightY, as PageCurlParams sets them, the point slides along its line from leftPoint.
            // For width 720, leftPoint (0,-1240) and point (900,-1000), the length is about 931.5,
            // and the point becomes about (695.7,-1054.5).
            if (cutSegment.getLength() > (rightX - leftX)) {
                float scale = (touchPoint.y - (-leftY)) / cutSegment.getLength();
                touchPoint.x = (touchPoint.x - leftX) / cutSegment.getLength() * (rightX - leftX);
                touchPoint.y = -(rightY - scale * (rightX - leftX));
            }

            // 计算正反面交界线段
            centerPoint = new Point2((touchPoint.x + rightPoint.x) / 2, (touchPoint.y + rightPoint.y) / 2);
            // Folding rightPoint across this bisector lands it on the curl point. Example: point
            // (620,-1140) and rightPoint (720,-1240) give slope -1, center (670,-1190) and fold y
            // = x - 1860.
            foldLine = new Line(-1f / foldLeftSegment.getSlope(), centerPoint);

            // 与底部边相交计算
            intersectPoint = foldLine.intersect(bottomEdge);

            // 以底部边为界
            foldLine.setP1(intersectPoint.x < leftPoint.x ? leftPoint : intersectPoint);

            // 交界线段的顶点
            foldLine.setP2(foldLine.intersect(rightEdge));

            // 顶部阴影
            shadowTopSegment.setSlope(foldLine.getSlope());
            // Both shadow lines are parallel to the fold, with the intercept lowered by 40 and
            // raised by 60. Each starts on bottomEdge, clamped to leftPoint. In the example the
            // fold meets the bottom at x 620 and the right edge at y -1140; the shadow lines meet
            // the bottom at x 660 and 560.
            shadowTopSegment.setIntercept(foldLine.getIntercept() - FOLD_OFFSET);
            intersectPoint = shadowTopSegment.intersect(bottomEdge);
            shadowTopSegment.setP1(intersectPoint.x < leftPoint.x ? leftPoint : intersectPoint);

            // 底部阴影
            shadowBottomSegment.setSlope(foldLine.getSlope());
            shadowBottomSegment.setIntercept(foldLine.getIntercept() + FOLD_OFFSET * 1.5f);
            intersectPoint = shadowBottomSegment.intersect(bottomEdge);
            shadowBottomSegment.setP1(intersectPoint.x < leftPoint.x ? leftPoint : intersectPoint);

            // When the fold meets the right edge below the top corner (in the example, -1140
            // against -60), the fan is a triangle. Otherwise the fold crosses topEdge and the fan
            // has four corners.
            if (foldLine.getP2().y < originPoint.y) {
                shadowTopSegment.setP2(shadowTopSegment.intersect(rightEdge));
                shadowBottomSegment.setP2(shadowBottomSegment.intersect(rightEdge));

                // The strip runs fold P1, bottom-right, fold P2, fold P2, so its second triangle
                // has no area. Fan in the example: (620,1140), (620,1240), (720,1140) on screen.
                stripVertices[0] = foldLine.getP1().x;
                stripVertices[1] = -foldLine.getP1().y;
                stripVertices[4] = foldLine.getP2().x;
                stripVertices[5] = -foldLine.getP2().y;
                stripVertices[6] = foldLine.getP2().x;
                stripVertices[7] = -foldLine.getP2().y;

                fanVertices[0] = touchPoint.x;
                fanVertices[1] = -touchPoint.y;
                fanVertices[2] = foldLine.getP1().x;
                fanVertices[3] = -foldLine.getP1().y;
                fanVertices[4] = foldLine.getP2().x;
                fanVertices[5] = -foldLine.getP2().y;
                fanVertices[6] = foldLine.getP2().x;
                fanVertices[7] = -foldLine.getP2().y;

                // 多边行上背阴区
                shadowVertices[0] = stripVertices[0];
                shadowVertices[1] = stripVertices[1];
                shadowVertices[2] = shadowTopSegment.getP1().x;
                shadowVertices[3] = -shadowTopSegment.getP1().y;
                shadowVertices[4] = stripVertices[4];
                shadowVertices[5] = stripVertices[5];
                shadowVertices[6] = shadowTopSegment.getP2().x;
                shadowVertices[7] = -shadowTopSegment.getP2().y;
                // 多边行下背阴区
                edgeVertices[0] = shadowBottomSegment.getP1().x;
                edgeVertices[1] = -shadowBottomSegment.getP1().y;
                edgeVertices[2] = stripVertices[0];
                edgeVertices[3] = stripVertices[1];
                edgeVertices[4] = shadowBottomSegment.getP2().x;
                edgeVertices[5] = -shadowBottomSegment.getP2().y;
                edgeVertices[6] = stripVertices[4];
                edgeVertices[7] = stripVertices[5];
            } else {
                // The flap corner comes from the line through the curl point and the fold's
                // right-edge crossing, cut at topEdge. The fold and both shadow lines are cut
                // there too.
                foldRightSegment = new Line(touchPoint, foldLine.getP2());
                foldRightSegment.setP2(foldRightSegment.intersect(topEdge));
                foldLine.setP2(foldLine.intersect(topEdge));
                shadowTopSegment.setP2(shadowTopSegment.intersect(topEdge));
                shadowBottomSegment.setP2(shadowBottomSegment.intersect(topEdge));

                stripVertices[0] = foldLine.getP1().x;
                stripVertices[1] = -foldLine.getP1().y;
                stripVertices[4] = foldLine.getP2().x;
                stripVertices[5] = -foldLine.getP2().y;
                // The top-right corner closes the strip, so it covers the quadrilateral right of
                // the fold.
                stripVertices[6] = originPoint.x;
                stripVertices[7] = -originPoint.y;

                fanVertices[0] = touchPoint.x;
                fanVertices[1] = -touchPoint.y;
                fanVertices[2] = foldLine.getP1().x;
                fanVertices[3] = -foldLine.getP1().y;
                fanVertices[4] = foldRightSegment.getP2().x;
                fanVertices[5] = -foldRightSegment.getP2().y;
                fanVertices[6] = foldLine.getP2().x;
                fanVertices[7] = -foldLine.getP2().y;

                // 多边行上背阴区
                shadowVertices[0] = stripVertices[0];
                shadowVertices[1] = stripVertices[1];
                shadowVertices[2] = shadowTopSegment.getP1().x;
                shadowVertices[3] = -shadowTopSegment.getP1().y;
                shadowVertices[4] = stripVertices[4];
                shadowVertices[5] = stripVertices[5];
                shadowVertices[6] = shadowTopSegment.getP2().x;
                shadowVertices[7] = -shadowTopSegment.getP2().y;
                // 多边行下背阴区
                edgeVertices[0] = shadowBottomSegment.getP1().x;
                edgeVertices[1] = -shadowBottomSegment.getP1().y;
                edgeVertices[2] = stripVertices[0];
                edgeVertices[3] = stripVertices[1];
                edgeVertices[4] = shadowBottomSegment.getP2().x;
                edgeVertices[5] = -shadowBottomSegment.getP2().y;
                edgeVertices[6] = stripVertices[4];
                edgeVertices[7] = stripVertices[5];
            }

            // The texture copies the strip vertices with y reduced by topOffset, because draw
            // paints the page at y = topOffset.
            for (int i = 0; i < shadowVertices.length; i++) {
                if (i % 2 != 0) {
                    stripTexCoords[i] = stripVertices[i] - topOffset;
                } else {
                    stripTexCoords[i] = stripVertices[i];
                }
            }

        } else {
            // Same cap as above. The fold then runs straight up from the curl point to topEdge's
            // y, and both shadow lines lie on it, so the shadow quads have no width.
            if (cutSegment.getLength() > (rightX - leftX)) {
                float scale = (touchPoint.y - (-leftY)) / cutSegment.getLength();
                touchPoint.x = (touchPoint.x - leftX) / cutSegment.getLength() * (rightX - leftX);
                touchPoint.y = -(rightY - scale * (rightX - leftX));
            }

            // 计算正反面交界线段
            centerPoint = new Point2((touchPoint.x + rightPoint.x) / 2, (touchPoint.y + rightPoint.y) / 2);
            foldLine = new Line(-1f / foldLeftSegment.getSlope(), centerPoint);
            foldLine.setP1(touchPoint);
            foldLine.setP2(new Point2(touchPoint.x, topEdge.getIntercept()));

            shadowTopSegment.setP1(touchPoint);
            shadowTopSegment.setP2(new Point2(touchPoint.x, topEdge.getIntercept()));

            shadowBottomSegment.setP1(touchPoint);
            shadowBottomSegment.setP2(new Point2(touchPoint.x, topEdge.getIntercept()));
            // Only direction 2000 rewrites stripTexCoords in this branch.
            if (direction == 2000) {
                stripVertices[0] = foldLine.getP1().x;
                stripVertices[1] = -foldLine.getP1().y;
                stripVertices[4] = foldLine.getP2().x;
                stripVertices[5] = -foldLine.getP2().y;
                stripVertices[6] = originPoint.x;
                stripVertices[7] = -originPoint.y;

                fanVertices[0] = touchPoint.x;
                fanVertices[1] = -touchPoint.y;
                fanVertices[2] = foldLine.getP1().x;
                fanVertices[3] = -foldLine.getP1().y;
                fanVertices[4] = foldLine.getP2().x;
                fanVertices[5] = -foldLine.getP2().y;
                fanVertices[6] = foldLine.getP2().x;
                fanVertices[7] = -foldLine.getP2().y;

                // 多边行上背阴区
                shadowVertices[0] = stripVertices[0];
                shadowVertices[1] = stripVertices[1];
                shadowVertices[2] = shadowTopSegment.getP1().x;
                shadowVertices[3] = -shadowTopSegment.getP1().y;
                shadowVertices[4] = stripVertices[4];
                shadowVertices[5] = stripVertices[5];
                shadowVertices[6] = shadowTopSegment.getP2().x;
                shadowVertices[7] = -shadowTopSegment.getP2().y;
                // 多边行下背阴区
                edgeVertices[0] = shadowBottomSegment.getP1().x;
                edgeVertices[1] = -shadowBottomSegment.getP1().y;
                edgeVertices[2] = stripVertices[0];
                edgeVertices[3] = stripVertices[1];
                edgeVertices[4] = shadowBottomSegment.getP2().x;
                edgeVertices[5] = -shadowBottomSegment.getP2().y;
                edgeVertices[6] = stripVertices[4];
                edgeVertices[7] = stripVertices[5];
                for (int i = 0; i < shadowVertices.length; i++) {
                    if (i % 2 != 0) {
                        stripTexCoords[i] = stripVertices[i] - topOffset;
                    } else {
                        stripTexCoords[i] = stripVertices[i];
                    }
                }
            } else {
                foldRightSegment = new Line(touchPoint, foldLine.getP2());

                stripVertices[0] = foldLine.getP1().x;
                stripVertices[1] = -foldLine.getP1().y;
                stripVertices[4] = foldLine.getP2().x;
                stripVertices[5] = -foldLine.getP2().y;
                stripVertices[6] = originPoint.x;
                stripVertices[7] = -originPoint.y;

                fanVertices[0] = touchPoint.x;
                fanVertices[1] = -touchPoint.y;
                fanVertices[2] = foldLine.getP1().x;
                fanVertices[3] = -foldLine.getP1().y;
                fanVertices[4] = foldRightSegment.getP2().x;
                fanVertices[5] = -foldRightSegment.getP2().y;
                fanVertices[6] = foldLine.getP2().x;
                fanVertices[7] = -foldLine.getP2().y;

                // 多边行上背阴区
                shadowVertices[0] = stripVertices[0];
                shadowVertices[1] = stripVertices[1];
                shadowVertices[2] = shadowTopSegment.getP1().x;
                shadowVertices[3] = -shadowTopSegment.getP1().y;
                shadowVertices[4] = stripVertices[4];
                shadowVertices[5] = stripVertices[5];
                shadowVertices[6] = shadowTopSegment.getP2().x;
                shadowVertices[7] = -shadowTopSegment.getP2().y;
                // 多边行下背阴区
                edgeVertices[0] = shadowBottomSegment.getP1().x;
                edgeVertices[1] = -shadowBottomSegment.getP1().y;
                edgeVertices[2] = stripVertices[0];
                edgeVertices[3] = stripVertices[1];
                edgeVertices[4] = shadowBottomSegment.getP2().x;
                edgeVertices[5] = -shadowBottomSegment.getP2().y;
                edgeVertices[6] = stripVertices[4];
                edgeVertices[7] = stripVertices[5];
            }
        }
    }

    /**
     * 前进曲线
     * 
     * @param touchPoint 要处理的x,y点
     * @param overshootPoint 目标x,y点
     * @return 是否处理完成，true 完成了，false 未完成，还需要换个点继续
     */
    private boolean advanceCurl(Point2 touchPoint, Point2 overshootPoint) {
        // Moves touchPoint, the caller's targetPoint, by scaledDistance() in x along the line to
        // overshootPoint without passing it, then recomputes the vertices.
        boolean finished = true;
        if (touchPoint == null) {// 无处理
            phase = 1003;
        } else if (touchPoint.x == overshootPoint.x) {// 无处理
            phase = 1003;
        } else {
            // Built from the current point on each call. Because the equal-x case has already
            // returned, this line is never vertical.
            clipSegment = new Line(touchPoint, overshootPoint);
            float scale = scaledDistance();
            if (touchPoint.x > overshootPoint.x) {
                // Example: x 500 moving toward 480 with a step of 30 becomes 470, which is clamped
                // to 480. y is then taken from the line.
                touchPoint.x -= scale;
                if (touchPoint.x < overshootPoint.x) {
                    touchPoint.x = overshootPoint.x;
                }
                touchPoint.y = (clipSegment.getSlope() * touchPoint.x) + clipSegment.getIntercept();
            } else {
                touchPoint.x += scale;
                if (touchPoint.x > overshootPoint.x) {
                    touchPoint.x = overshootPoint.x;
                }
                touchPoint.y = (clipSegment.getSlope() * touchPoint.x) + clipSegment.getIntercept();
            }
            computeCurl(touchPoint, overshootPoint);
            // 还有其它动画在处理
            finished = false;
        }

        return finished;
    }

    /**
     * Supplies 75 to BaseEffect as this effect's base distance.
     */
    @Override
    protected float baseDistance() {
        return 75f;
    }
}
