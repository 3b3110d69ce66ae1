/*
 * Renders a page turn by bending a grid of vertices textured with the page bitmap and drawing it
 * with Canvas.drawVertices. setup takes the bitmaps from a CurlShadowState and lays out the rest
 * grid. onTouch turns touch events into a curl point and a phase code. Each draw call advances the
 * curl point for that phase, deforms the grid from its rest copy in updateCurl, then paints the
 * back page, a folded edge strip, the page and a shadow overlay. The phase, curl point and mesh
 * arrays carry over between calls, so setup must run before the first draw.
 */
package com.tormelin.bookread.ndb.effect.curl;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.tormelin.bookread.ndb.effect.BaseEffect;
import com.tormelin.bookread.ndb.effect.EffectFrame;
import com.tormelin.bookread.ndb.effect.geometry.Point2;
import com.tormelin.bookread.ndb.effect.geometry.SineWave;

public class PageCurlEffect extends BaseEffect {
	/**
	 * STATE_SETTLED runs animateReturn each frame and STATE_TURN_NEXT runs advanceForward; draw
	 * handles the other phase codes as literals.
	 */
	private static final int STATE_SETTLED = 1101;
	private static final int STATE_TURN_NEXT = 1102;
	/**
	 * The overlay alpha is SHADOW_ALPHA_BASE plus up to SHADOW_ALPHA_RANGE, depending on how far
	 * the curl point sits left of the right edge.
	 */
	private static final int SHADOW_ALPHA_RANGE = 230;
	private static final int SHADOW_ALPHA_BASE = 20;
	private static final int DRAG_THRESHOLD = 10;
	/**
	 * Outward widths of the fold strip, both scaled by foldRatio: CURL_OFFSET_LARGE along the
	 * right column and CURL_OFFSET_SMALL along the bottom row.
	 */
	private static final float CURL_OFFSET_LARGE = 100F;
	private static final float CURL_OFFSET_SMALL = 30F;
	private static final float EDGE_WIDTH = 40F;
	private static final float SLIDE_STEP_SMALL = 20F;
	private static final float SLIDE_STEP_LARGE = 50F;
	/**
	 * Vertices per side in each fold-strip quad; draw passes STRIP_WIDTH * 2 indices per quad.
	 */
	private static final int STRIP_WIDTH = 2;
	private int meshCols;
	private int meshRows;
	/**
	 * Points on the fold path: the right column top to bottom, the bottom-right corner, then the
	 * bottom row from right to left.
	 */
	private int meshEdgeCount;
	/**
	 * x,y pairs in row-major order; updateCurl rebuilds them each frame from the rest positions in
	 * meshOriginal.
	 */
	private float[] meshVertices;
	private float[] meshOriginal;
	/**
	 * Two vertices per fold-path point: the even slot lies on the mesh edge and the odd slot is
	 * pushed outward.
	 */
	private float[] foldVertices;
	/**
	 * Per row band, meshIndices holds meshCols pairs of (this row, next row) vertex indices, ready
	 * for one triangle strip per band.
	 */
	private short meshIndices[];
	private short foldIndices[];
	private float[] texCoordsMain;
	private float[] texCoordsShadow;
	private float[] texCoordsBase;
	private float[] foldTexCoords;
	private Bitmap currentPage;
	private Bitmap backPage;
	private Bitmap pageShadow;
	private Bitmap edgeShadow;
	private Paint pagePaint;
	private Paint shadowPaint;
	private Paint edgePaint;
	private Point2 startPoint;
	/**
	 * curPoint is the curl point that drives the deformation; startPoint is the latest touch, with
	 * y measured from topOffset.
	 */
	private Point2 curPoint;
	private Point2 downPoint;
	private Point2 upPoint;
	private float pageWidth;
	private float pageHeight;
	private int topOffset;
	private int bottomOffset;
	float origX;
	float origY;
	int indexX;
	int indexY;
	float liftY;
	float wobbleZ;
	float shearY;
	float shiftX;
	float bendY;
	float fade;
	float edgeRatio;
	float progress;
	float foldRatio;
	private SineWave liftCurve;
	private SineWave bendCurve;
	private SineWave wobbleCurve;
	private SineWave shearCurve;
	float stepSize;
	/**
	 * Not reset by setup, so a new setup gives the shadow paint the last alpha that updateCurl
	 * computed.
	 */
	private int shadowAlpha;
	/**
	 * When true, draw paints only the flat rest mesh, with no fold strip or shadow.
	 */
	private boolean edgeDragging;

	/**
	 * cols and rows count vertices per row and per column. Each needs to be at least 2, because
	 * buildMesh divides by cols - 1 and rows - 1. Indices are shorts, so cols * rows must stay
	 * within the short range.
	 */
	public PageCurlEffect(int cols, int rows) {
		meshCols = cols;
		meshRows = rows;
		meshEdgeCount = meshRows + meshCols + 1;
		// The factor 2 holds an x and a y per vertex; the fold arrays hold two vertices per path
		// point.
		meshVertices = new float[meshCols * meshRows * 2];
		meshOriginal = new float[meshCols * meshRows * 2];
		foldVertices = new float[meshEdgeCount * 2 * 2];
		meshIndices = new short[meshCols * (meshRows - 1) * 2];
		foldIndices = new short[(meshEdgeCount - 1) * 2 * 2];
		texCoordsMain = new float[meshCols * meshRows * 2];
		texCoordsShadow = new float[meshCols * meshRows * 2];
		texCoordsBase = new float[meshCols * meshRows * 2];
		foldTexCoords = new float[meshEdgeCount * 2 * 2];
		pagePaint = new Paint();
		shadowPaint = new Paint();
		edgePaint = new Paint();
		startPoint = new Point2();
		curPoint = new Point2();
		downPoint = new Point2();
		upPoint = new Point2();
		// updateCurl samples liftCurve by a vertex's rest x and the other three curves by its rest
		// y.
		liftCurve = new SineWave(-800.0F, 480F, 460F, 50);
		bendCurve = new SineWave(3.0F, 520F, 90F, 50);
		wobbleCurve = new SineWave(20.0F, 1100F, 0.0F, 50);
		shearCurve = new SineWave(-22F, 1100F, 0.0F, 50);
		shadowAlpha = 0;
		edgeDragging = false;
		looping = false;
	}

	@Override
	public boolean setup(EffectFrame state) {
		CurlShadowState curShadow = (CurlShadowState) state;
		phase = curShadow.getPhase();
		// direction 2000 starts the curl point at the right edge, and 2001 starts it EDGE_WIDTH
		// left of the page. On a first setup with any other value, currentPage stays null and
		// buildMesh fails reading its width.
		direction = curShadow.getDirection();
		pageWidth = curShadow.getWidth();
		// Twenty pixels come off the height used for vertex layout; texture sizes come from the
		// bitmaps themselves.
		pageHeight = curShadow.getHeight() - 20F;
		topOffset = curShadow.getTopOffset();
		bottomOffset = curShadow.getBottomInset();
		if (direction == 2000) {
			currentPage = curShadow.getCurrentBitmap();
			backPage = curShadow.getNextBitmap();
			curPoint.x = pageWidth;
			curPoint.y = pageHeight / 2.0F;
			callback.onComplete(direction);
		} else if (direction == 2001) {
			currentPage = curShadow.getPrevBitmap();
			backPage = curShadow.getCurrentBitmap();
			curPoint.x = -EDGE_WIDTH;
			curPoint.y = pageHeight / 2.0F;
			callback.onComplete(direction);
		}
		pageShadow = curShadow.getPageShadow();
		edgeShadow = curShadow.getEdgeShadow();
		BitmapShader currentpageShader = new BitmapShader(currentPage,
				android.graphics.Shader.TileMode.CLAMP,
				android.graphics.Shader.TileMode.CLAMP);
		pagePaint.setShader(currentpageShader);
		BitmapShader pageShadowShader = new BitmapShader(pageShadow,
				android.graphics.Shader.TileMode.CLAMP,
				android.graphics.Shader.TileMode.CLAMP);
		shadowPaint.setShader(pageShadowShader);
		shadowPaint.setAlpha(shadowAlpha);
		BitmapShader edgeShadowShader = new BitmapShader(edgeShadow,
				android.graphics.Shader.TileMode.CLAMP,
				android.graphics.Shader.TileMode.CLAMP);
		edgePaint.setShader(edgeShadowShader);
		// The fold strip keeps a fixed alpha; only the page shadow's alpha changes per frame.
		edgePaint.setAlpha(180);
		// Needs currentPage, pageShadow and edgeShadow to be set above.
		buildMesh();
		return true;
	}

	private void buildMesh() {
		// These locals hide the fields, so texture coordinates span the bitmap's pixels while
		// vertex positions span the field page size. With meshCols 5, column 2 maps to half of
		// each.
		int pageWidth = currentPage.getWidth();
		int pageHeight = currentPage.getHeight();
		for (int row = 0; row < meshRows; row++) {
			for (int col = 0; col < meshCols; col++) {
				texCoordsMain[(meshCols * row + col) * 2] = ((float) col / (float) (meshCols - 1)) * (float) pageWidth;
				texCoordsMain[(meshCols * row + col) * 2 + 1] = ((float) row / (float) (meshRows - 1)) * (float) pageHeight;
				meshVertices[(meshCols * row + col) * 2] = ((float) col / (float) (meshCols - 1)) * this.pageWidth;
				
				// Column 0 spans 5 px less height, so the left edge ends slightly higher than the
				// others.
				if(col == 0)
					meshVertices[(meshCols * row + col) * 2 + 1] = topOffset + ((float) row / (float) (meshRows - 1)) * (this.pageHeight - bottomOffset - 5);
				else
					meshVertices[(meshCols * row + col) * 2 + 1] = topOffset + ((float) row / (float) (meshRows - 1)) * (this.pageHeight - bottomOffset);
				
				// The last row has nothing below it, so it adds no pairs; band i's indices start
				// at meshCols * i * 2.
				if (row < meshRows - 1) {
					meshIndices[(meshCols * row + col) * 2] = (short) (meshCols * row + col);
					meshIndices[(meshCols * row + col) * 2 + 1] = (short) ((row + 1) * meshCols + col);
				}
			}

		}

		// Rest positions that updateCurl deforms from and that draw uses for the flat page.
		for (int i = 0; i < meshVertices.length; i++) {
			meshOriginal[i] = meshVertices[i];
		}

		// Shadow texture x runs from 64 up to the bitmap width, leaving 64 px on the left for draw
		// to shift into. A 200 px wide bitmap gives x from 64 to 200.
		int shadowWidth = pageShadow.getWidth();
		shadowWidth -= 64;
		int shadowHeight = pageShadow.getHeight();
		for (int row = 0; row < meshRows; row++) {
			for (int col = 0; col < meshCols; col++) {
				texCoordsShadow[(meshCols * row + col) * 2] = 64 + ((float) col / (float) (meshCols - 1)) * (float) shadowWidth;
				texCoordsBase[(meshCols * row + col) * 2] = texCoordsShadow[(meshCols * row + col) * 2];
				texCoordsShadow[(meshCols * row + col) * 2 + 1] = ((float) row / (float) (meshRows - 1)) * (float) shadowHeight;
				texCoordsBase[(meshCols * row + col) * 2 + 1] = texCoordsShadow[(meshCols * row + col) * 2 + 1];
			}

		}
		int lineWidth = edgeShadow.getWidth();
		int lineHeight = edgeShadow.getHeight();
		for (int row = 0; row < meshEdgeCount; row++) {
			for (int col = 0; col < 2; col++) {
				// The inner vertex of each pair samples x = 0 and the outer one the full edge
				// bitmap width, so the image runs across the strip.
				foldTexCoords[(row * 2 + col) * 2] = ((float) col / 1F) * (float) lineWidth;
				if (col % 2 == 0) {
					// The inner side divides by meshEdgeCount - 3, so it reaches lineHeight two
					// points before the end; beyond that, CLAMP repeats the last bitmap row.
					foldTexCoords[(row * 2 + col) * 2 + 1] = ((float) row / (float) (meshEdgeCount - 2 - 1)) * (float) lineHeight;
				} else {
					foldTexCoords[(row * 2 + col) * 2 + 1] = ((float) row / (float) (meshEdgeCount - 1)) * (float) lineHeight;
				}
				// Quad i uses indices (2i, 2i+2, 2i+1, 2i+3), joining path point i to i+1.
				if (row < meshEdgeCount - 1) {
					foldIndices[(row * 2 + col) * 2] = (short) (row * 2 + col);
					foldIndices[(row * 2 + col) * 2 + 1] = (short) ((row + 1) * 2 + col);
				}
			}
		}

	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// Touches are ignored while these phases animate. The method always returns false.
		if (phase == STATE_SETTLED || phase == 1005 || phase == 1004)
			return false;
		startPoint.x = event.getX();
		startPoint.y = event.getY() - topOffset;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = event.getX();
			downPoint.y = event.getY() - topOffset;
			if (direction == 2000) {
				// A press left of the last pixel column starts phase 1001, which slides the curl
				// in from the right edge toward the finger. A press on that column only marks an
				// edge drag.
				if (downPoint.x < pageWidth - 1 ) {
					phase = 1001;
					curPoint.x = pageWidth;
					curPoint.y = downPoint.y;
				}else {
					edgeDragging = true;
				}
				
			} else if (direction == 2001) {
				// Phase -1 makes draw return without painting until a move or a release changes
				// it.
				phase = -1;
			}
			break;

		case MotionEvent.ACTION_UP:
			upPoint.x = event.getX();
			upPoint.y = event.getY() - topOffset;
			if (direction == 2000) {
				edgeDragging = false;
				if (upPoint.x >= pageWidth - 1) {
					curPoint.x = pageWidth;
					curPoint.y = upPoint.y;
				}else {
					curPoint.x = upPoint.x;
					curPoint.y = upPoint.y;
				}
				// Moves longer than DRAG_THRESHOLD set STATE_TURN_NEXT, which slides the curl
				// point right to the edge. Shorter ones set STATE_SETTLED, which slides it left
				// past the page, and notify the callback.
				if (downPoint.distanceTo(upPoint) > DRAG_THRESHOLD) {
					phase = STATE_TURN_NEXT;
				} else {
					phase = STATE_SETTLED;
					callback.onComplete(direction);
				}
			} else if (direction == 2001) {
				curPoint.x = -EDGE_WIDTH;
				curPoint.y = upPoint.y;
				phase = 1005;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (direction == 2000) {
				// Dragging left of two thirds of the width hands off to animateReturn; on a 480 px
				// page the cutoff is 320. From then on curPoint is the same object as startPoint,
				// so changing one changes the other.
				if (startPoint.x < pageWidth *2/3) {
					curPoint = startPoint;
					phase = STATE_SETTLED;
					callback.onComplete(direction);
				}else if(startPoint.x >= pageWidth - 1){
					edgeDragging = true;
				}else {
					curPoint.x = startPoint.x;
					curPoint.y = startPoint.y;
					edgeDragging = false;
				}
			} else if (direction == 2001) {
				// A rightward drag of more than DRAG_THRESHOLD from the press starts phase 1005
				// from -EDGE_WIDTH.
				if ((startPoint.x - downPoint.x) > DRAG_THRESHOLD) {
					curPoint = new Point2(-EDGE_WIDTH, startPoint.y);
					phase = 1005;
					callback.onComplete(direction);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return false;
	}

	/**
	 * Moves the curl point right 20 px per frame and sets 1003 only once it passes the edge. From
	 * 400 on a 480 px page, the frames go 420, 440, 460, 480, then 500, which clamps to 480 and
	 * finishes.
	 */
	private void advanceForward() {
		curPoint.x += SLIDE_STEP_SMALL;
		if (curPoint.x > pageWidth) {
			curPoint.x = pageWidth;
			phase = 1003;
		}
		updateCurl(curPoint, 0.0F, 1.0F);
	}

	/**
	 * Phase 1001: moves the curl point left 40 px per frame until it passes startPoint.x, then
	 * clamps there and holds in phase 1002. With width 480 and a touch at 400, the frames go 440,
	 * 400, then 360, which clamps to 400.
	 */
	private void rewindBack() {
		curPoint.x -= EDGE_WIDTH;
		if (curPoint.x < startPoint.x) {
			curPoint.x = startPoint.x;
			phase = 1002;
		}
		updateCurl(curPoint, 0.0F, 1.0F);
	}

	/**
	 * Moves the curl point left 50 px per frame until it passes -EDGE_WIDTH, then sets looping and
	 * finishes at 1003.
	 */
	private void animateReturn() {
		curPoint.x -= SLIDE_STEP_LARGE;
		if (curPoint.x < -EDGE_WIDTH) {
			curPoint.x = -EDGE_WIDTH;
			looping = true;
			phase = 1003;
		}
		updateCurl(curPoint, 0.0F, 1.0F);
	}

	private void slideForward() {
		// The step comes from the inherited scaledDistance(); the move finishes at 1003 once
		// clamped to pageWidth.
		float distance = scaledDistance();
		curPoint.x = curPoint.x + distance;
		if (curPoint.x > pageWidth) {
			curPoint.x = pageWidth;
			looping = true;
			phase = 1003;
		}
		updateCurl(curPoint, 0.0F, 1.0F);
	}

	private void slideBack() {
		// Mirrors slideForward to the left, clamping at -EDGE_WIDTH.
		float distance = scaledDistance();
		curPoint.x = curPoint.x - distance;
		if (curPoint.x < -EDGE_WIDTH) {
			curPoint.x = -EDGE_WIDTH;
			looping = true;
			phase = 1003;
		}
		updateCurl(curPoint, 0.0F, 1.0F);
	}

	@Override
	protected float baseDistance() {
		return EDGE_WIDTH;
	}

	// Builds the folded edge strip from the right column and bottom row of the mesh.
	private void buildFoldStrip(Point2 curPoint) {
		if(curPoint.x>pageWidth*0.5){
			foldRatio=1+0.3f*curPoint.x/pageWidth;
		}else{
			foldRatio=1.15f+5.0f*(1-2*curPoint.x/pageWidth);
		}
		// Sets the value that is used below: 0 with the curl point at the right edge, 1 at x = 0.
		// For pageWidth 480 and x 360, it gives 0.25.
		foldRatio=(pageWidth-curPoint.x)/pageWidth;
		// Fills the inner slot of each pair from the deformed mesh: the right-column vertex of row
		// i, then the bottom-right corner at i == meshRows.
		for (int i = 0; i < meshEdgeCount; i++) {
			if (i < meshRows) {
				foldVertices[i * 2 * 2] = meshVertices[(meshCols * (i + 1) - 1) * 2];
				if (i < 5) {
					foldVertices[i * 2 * 2 + 1] = meshVertices[(meshCols * (i + 1) - 1) * 2 + 1];

				} else {
					foldVertices[i * 2 * 2 + 1] = meshVertices[(meshCols * (i + 1) - 1) * 2 + 1];
				}
			} else if (i > meshRows) {
				// The index equals meshCols * meshRows - (i - meshRows), which walks the bottom
				// row from the bottom-right vertex at i = meshRows + 1 to the bottom-left one at i
				// = meshRows + meshCols.
				foldVertices[i * 2 * 2] = meshVertices[(meshCols * meshRows - 1 - i + (meshRows + 1)) * 2];
				foldVertices[i * 2 * 2 + 1] = meshVertices[(meshCols * meshRows - 1 - i + (meshRows + 1)) * 2 + 1];
			} else if (i == meshRows) {
				foldVertices[i * 2 * 2] = meshVertices[(meshCols * meshRows - 1) * 2];
				foldVertices[i * 2 * 2 + 1] = meshVertices[(meshCols * meshRows - 1) * 2 + 1];
			}
		}

		// Fills the outer slots: right-column points move right by curlY, bottom-row points move
		// down by edgeY, and the corner gets both.
		for (int i = 0; i < meshEdgeCount; i++) {
			// Equals (meshEdgeCount - i) / meshCols, so the bottom offset shrinks toward the left.
			// With a 10 by 10 mesh and foldRatio 0.25, the corner gets 1.1 * 30 * 0.25 = 8.25 px
			// and the bottom-left point 0.75 px.
			float percent = (float) (meshEdgeCount - i) / (meshEdgeCount - meshRows - 1);
			float curlY = CURL_OFFSET_LARGE * foldRatio;
			float edgeY = percent * CURL_OFFSET_SMALL * foldRatio;
			if (i < meshRows) {
				foldVertices[((i + 1) * 2 - 1) * 2] = curlY + meshVertices[(meshCols * (i + 1) - 1) * 2];
				foldVertices[((i + 1) * 2 - 1) * 2 + 1] = meshVertices[(meshCols * (i + 1) - 1) * 2 + 1];
			} else if (i > meshRows) {
				foldVertices[((i + 1) * 2 - 1) * 2] = meshVertices[(meshCols * meshRows - 1 - i + (meshRows + 1)) * 2];
				foldVertices[((i + 1) * 2 - 1) * 2 + 1] = edgeY + meshVertices[(meshCols * meshRows - 1 - i + (meshRows + 1)) * 2 + 1];
			} else if (i == meshRows) {
				foldVertices[((i + 1) * 2 - 1) * 2] = curlY + meshVertices[(meshCols * meshRows - 1) * 2];
				foldVertices[((i + 1) * 2 - 1) * 2 + 1] = edgeY + meshVertices[(meshCols * meshRows - 1) * 2 + 1];
			}
		}

	}

	@Override
	public boolean draw(Canvas canvas) {
		// Advances the curl point for the current phase; 1002 keeps curling at startPoint each
		// frame.
		switch (phase) {
		case 1001:
			rewindBack();
			break;

		case 1002:
			updateCurl(startPoint, 0.0F, 1.0F);
			break;

		case 1004:
			slideBack();
			break;

		case 1005:
			slideForward();
			break;

		case STATE_SETTLED:
			animateReturn();
			break;

		case STATE_TURN_NEXT:
			advanceForward();
			break;
		}
		// Returns true once the animation has finished at 1003; -1 returns false without painting.
		if (phase == 1003) {
			return true;
		} else if (phase == -1) {
			return false;
		} else {
			for(int i = 0;i<meshRows;i++){
				for(int j = 0;j<meshCols;j++){
					// Shifts the shadow texture left by (320 - startPoint.x) / 320 * 64. At x 160
					// the shift is 32, at x 0 it is the full 64-px margin, and past 320 it turns
					// into a rightward shift.
					texCoordsShadow[(meshCols*i+j)*2] = texCoordsBase[(meshCols*i+j)*2] - (320-startPoint.x)/320*64;
				}
			}
			buildFoldStrip(curPoint);
			if (backPage != null ) {
				// The back page is painted first, so the curled page covers it.
				canvas.drawBitmap(backPage, 0, topOffset, new Paint());
			}
			if(edgeDragging){
				for (int i = 0; i < meshRows - 1; i++) {
					// vertexCount counts the floats in the arrays, hence the factor 2; each row
					// band is drawn with its own meshCols * 2 indices.
					canvas.drawVertices(android.graphics.Canvas.VertexMode.TRIANGLE_STRIP, meshCols * meshRows * 2, meshOriginal,
							0, texCoordsMain, 0, null, 0, meshIndices, meshCols * i * 2, meshCols * 2, pagePaint);
				}
			}else{
				// The fold strip goes first, so the page drawn next covers its inner side and the
				// shadow overlay lands on top last.
				for (int i = 0; i < meshEdgeCount - 1; i++) {
					canvas.drawVertices(android.graphics.Canvas.VertexMode.TRIANGLE_STRIP, meshEdgeCount * 2 * 2, foldVertices, 0,
							foldTexCoords, 0, null, 0, foldIndices, i * 2 * 2, STRIP_WIDTH * 2, edgePaint);
				}
				for (int i = 0; i < meshRows - 1; i++) {
					canvas.drawVertices(android.graphics.Canvas.VertexMode.TRIANGLE_STRIP, meshCols * meshRows * 2, meshVertices,
							0, texCoordsMain, 0, null, 0, meshIndices, meshCols * i * 2, meshCols * 2, pagePaint);
				}
				for (int i = 0; i < meshRows - 1; i++) {
					// Same deformed vertices as the page, but textured with the shifted shadow
					// coordinates.
					canvas.drawVertices(android.graphics.Canvas.VertexMode.TRIANGLE_STRIP, meshCols * meshRows * 2, meshVertices,
							0, texCoordsShadow, 0, null,0, meshIndices, meshCols * i * 2, meshCols * 2, shadowPaint);
				}
			}
			return false;
		}
	}

	private void updateCurl(Point2 point, float horizontalStart,
			float horizontalEnd) {
		// progress runs from horizontalStart at column 0 to horizontalEnd at the last column. With
		// 0 and 1, column 0 stays still and the last column gets the full effect.
		stepSize = (horizontalEnd - horizontalStart) / (float) (meshCols - 1);
		// For a 480 px page, x 480 gives 20. x -40 gives 249 + 20 = 269, which the check below
		// caps at 255.
		shadowAlpha = (int)(SHADOW_ALPHA_RANGE * ((pageWidth - point.x) / pageWidth)) + SHADOW_ALPHA_BASE;
		if (shadowAlpha > 255) {
			shadowAlpha = 255;
		}
		shadowPaint.setAlpha(shadowAlpha);
		int i = meshCols - 1;
		// Walks the columns from right to left; the check at the top ends the loop after column 0.
		do {
			if (i <= -1) {
				return;
			}
			progress = horizontalStart + (float) i * stepSize;
			for (int j = 0; j < meshRows; j++) {
				indexX = (meshCols * j + i) * 2;
				indexY = (meshCols * j + i) * 2 + 1;
				origX = meshOriginal[indexX];
				origY = meshOriginal[indexY];

				// The p * (1 - p) factor is zero at both end columns and peaks at 0.25 in the
				// middle.
				bendY = bendCurve.valueAt(origY) * progress * (1.0F - progress);
				liftY = liftCurve.valueAt(origX) * progress;
				wobbleZ = wobbleCurve.valueAt(origY - point.y - 180F) * progress;
				shearY = shearCurve.valueAt(origY - point.y - 180F) * progress;
				// Moves each column toward the curl point in proportion to progress. With width
				// 480 and x 240, the last column shifts by -240 and the middle column by -120.
				shiftX = (point.x - pageWidth) * progress;
				fade = 1.0F - point.x / pageWidth;
				
				meshVertices[indexX] = meshOriginal[indexX] + shiftX + bendY;
				// Uses the already shifted x, so columns pulled further left get more wobble.
				edgeRatio = (pageWidth - meshVertices[indexX]) / pageWidth;
				meshVertices[indexX] += wobbleZ * 3.0F * edgeRatio;
				// Shear applies only in the left half of the page. Its factor (pageWidth - 2x) /
				// pageWidth is 1 at x = 0 and drops to 0 at the middle.
				if (point.x < pageWidth / 2F) {
					meshVertices[indexX] += shearY * 3.0F * edgeRatio * (pageWidth - point.x * 2.0F) / pageWidth;
				}
				// Adds a lift that vanishes at both end columns, then raises vertices by the
				// squared distance ratio times progress times 50. With width 480 and x 215 the
				// ratio is 0.5, so the last column rises 12.5 px.
				meshVertices[indexY] = meshOriginal[indexY] + liftY * (1.0F - progress) * fade * (1.0F - fade)
						* (1.0F - fade) * (1.0F - fade) - (pageWidth - 50.0F - point.x)
						/ (pageWidth - 50.0F)
						* ((pageWidth - 50.0F - point.x) / (pageWidth - 50.0F))
						* progress * 50.0F;
			}
			i--;
		} while (true);
	}
}
