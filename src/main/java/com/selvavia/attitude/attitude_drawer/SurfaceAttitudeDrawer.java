/*
 * Draws an attitude-indicator style display onto a Canvas the caller supplies. It shows a sky and
 * ground that rotate and shift with the rotation values, a fixed roll arc, tapes for roll, pitch,
 * altitude, balance and speed, and boxes for temperature, QNH, the local time and a slip ball.
 * Callers push readings through the update methods, which only store them, and then call onDraw,
 * which reads the fields and paints back to front. Every rectangle, path and paint is built from
 * the canvas size by initDrawingTools, which the constructor, onMeasure and onSizeChanged each
 * rerun, so a size change must pass through one of those before the next frame. Each has flag
 * chooses between a live reading and a red cross, and for every flag but temperature a false flag
 * also makes drawing overwrite the stored value with zero.
 */
package com.selvavia.attitude.attitude_drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.selvavia.attitude.R;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.utilities.AngleItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * All offsets in this class, such as 20, 30 or 150, are added to canvas coordinates as raw pixels
 * with no density scaling, so the proportions of the display change with the canvas size while
 * these fixed gaps do not.
 */
public final class SurfaceAttitudeDrawer {

  private static final String tag = SurfaceAttitudeDrawer.class.getSimpleName();

  /**
   * Used only to look up the gradient colours from resources in initGroundSkyRect and
   * initSkipRect.
   */
  private final Context mContext;

  /**
   * Canvas size in pixels from which all geometry is derived; the constructor, onMeasure and
   * onSizeChanged set it and then rebuild the layout.
   */
  private float canvasWidth = 0;
  private float canvasHeight = 0;

  /**
   * Availability flags read by the draw methods. False produces a red cross, and for pitch/roll,
   * balance, skip, speed and altitude it also zeroes the matching value on the next frame, so a
   * stale reading is not shown if the flag goes true again before fresh data arrives.
   */
  private boolean hasPitchRoll = false;
  private boolean hasBalance = false;
  private boolean hasSkip = false;
  private boolean hasSpeed = false;
  private boolean hasAltitude = false;
  private boolean hasTemperature = false;

  /**
   * Values behind the numbers and pointers on the roll and pitch tapes and behind the text in the
   * balance box, set by updateActualRotation. They are separate from mRoll, mPitch and mBalance,
   * so the tapes and the horizon can show different figures.
   */
  private float mActualRoll = 0;
  private float mActualPitch = 0;
  private float mActualBalance = 0;

  /**
   * Values that move the picture: mRoll rotates the sky, ground and the upward arc triangle,
   * mPitch shifts the horizon, and mBalance scrolls the balance tape.
   */
  private float mRoll = 0;
  private float mPitch = 0;
  private float mBalance = 0;

  private float mSkip = 0;
  private float mAltitude = 0;
  private String mAltitudeUnit = "ft";
  private float mSpeed;
  private float mTemperature = 0;
  private String mTemperatureUnit = "°C";
  private String mSpeedUnit = "Kts";
  private float mQNH = 0;
  private String mQNHUnit = "QNH";
  /**
   * Scale state of the roll tape. drawRollRibbon reassigns every one of these from |mActualRoll|
   * before reading them, so the initial values never reach the screen.
   */
  private float mRollAngle = 0;
  private int mRollScale = 1;
  private int mRollMax = 20;
  private int mRollMod = 5;
  private float mRollWidth = 0;
  /**
   * Scale state of the pitch tape, reassigned the same way by drawPitchRibbon from |mActualPitch|.
   */
  private float mPitchAngle = 0;
  private int mPitchScale = 1;
  private int mPitchMax = 20;
  private int mPitchMod = 5;
  private float mPitchHeight = 0;

  /**
   * Layout rectangles, all replaced on every initDrawingTools call. rectSky.bottom and
   * rectGround.top are also changed on each frame by drawGroundAndSky.
   */
  private RectF rectAreaBottom;
  private RectF rectAreaContainer;
  private RectF rectAreaLeft;
  private RectF rectAreaRight;
  private RectF rectAreaTop;
  private RectF rectArc;
  private RectF rectArcContainer;
  private RectF rectArrowMarker;
  private RectF rectBalanceRibbon;
  private RectF rectBalanceRibbonRect;
  private RectF rectAltitudeRibbonRect;
  private RectF rectAltitudeRibbon;
  private RectF rectAltitudeTextInner;
  private RectF rectAltitudeTextOuter;
  private RectF rectSpeedRibbonRect;
  private RectF rectRollRibbon;
  private RectF rectSpeedRibbon;
  private RectF rectSpeedTextInner;
  private RectF rectSpeedTextOuter;
  private RectF rectPitchRibbon;
  private RectF rectPitchRibbonRect;
  private RectF rectSky;
  private RectF rectGround;
  private RectF rectTemperatureInner;
  private RectF rectTemperatureOuter;
  private RectF rectSkip;
  private RectF rectQNH;
  private RectF rectQNHInner;
  private RectF rectQNHOuter;
  private RectF rectTime;
  private RectF rectBalanceText;
  private RectF rectPitchTextInner;
  private RectF rectPitchTextOuter;

  /**
   * Base unit of the layout: the thickness of the top and bottom bands and the step from which the
   * side columns and tape insets are sized.
   */
  private float requiredRibbonHeight = 0;

  /**
   * Shapes built once per layout. pathPitchTriangle and pathRollTriangle are the exception: they
   * are reset and rebuilt on every frame so they follow their pointer.
   */
  private Path pathArcTriangleDown;
  private Path pathArcTriangleUp;
  private Path pathArcArrowPoint;
  private Path pathBalanceAngleShapeOuter;
  private Path pathBalanceAngleShapeInner;
  private Path pathAltitudeMiddleBoxOuter;
  private Path pathAltitudeMiddleBoxInner;
  private Path pathSpeedBoxOuter;
  private Path pathSpeedBoxInner;
  private Path pathPitchTriangle;
  private Path pathRollTriangle;
  private Path pathRollAngleShapeOuter;
  private Path pathRollAngleShapeInner;

  /**
   * Shape paints; initCommonLinePaints gives them their colour, fill or stroke style and stroke
   * width.
   */
  private Paint paintWhiteF;
  private Paint paintYellowF;
  private Paint paintGreenF;
  private Paint paintRedF;
  private Paint paintBlackF;
  private Paint paintBlackFT;
  private Paint paintWhiteS;
  private Paint paintWhiteS1;
  private Paint paintWhiteS2;
  private Paint paintWhiteS5;
  private Paint paintRedS2;
  private Paint paintSky;
  private Paint paintGround;
  private Paint paintSkip;
  private Paint paintYellowS1;
  private Paint paintYellowS5;
  private Paint paintYellowS10;
  private Paint paintBlackS5;
  private Paint paintRedS5;

  private Shader shaderSky;
  private Shader shaderGround;
  private Shader shaderSkip;

  /**
   * Text paints that differ in colour, alignment and pixel text size, as set in
   * initCommonTextPaints.
   */
  private Paint paintTextWhiteC20;
  private Paint paintTextWhiteC25;
  private Paint paintTextWhiteC30;
  private Paint paintTextWhiteC40;
  private Paint paintTextWhiteC50;
  private Paint paintTextWhiteC70;
  private Paint paintTextWhiteL20;
  private Paint paintTextWhiteL25;
  private Paint paintTextWhiteL30;
  private Paint paintTextWhiteL50;
  private Paint paintTextWhiteR20;
  private Paint paintTextWhiteR30;
  private Paint paintTextWhiteR50;
  private Paint paintTextRedC30;

  /**
   * Positions of the roll-arc ticks. initRollArcRect clears this list before refilling it, so
   * rebuilding the layout does not stack duplicate ticks.
   */
  private ArrayList<AngleItem> alAngleList = new ArrayList<>();
  /**
   * Only its integer band limits are read, once per frame, by drawSpeedRibbonColors. Passing null
   * again removes the bands.
   */
  private Table_Aircraft_Settings mSpeedSettings;

  /**
   * Builds every paint and all geometry at once for the given size, so onDraw can be called right
   * away. The context must resolve the sky, ground and skip-ball colour resources, or
   * initDrawingTools stops part way through.
   */
  public SurfaceAttitudeDrawer(Context context, float width, float height) {
    this.mContext = context;
    canvasWidth = width;
    canvasHeight = height;
    initDrawingTools();
  }

  /**
   * These setters only store their argument. Nothing is redrawn until the next onDraw, which reads
   * all of them.
   */
  public void updateHasPitchRoll(boolean hasPitchRoll) {
    this.hasPitchRoll = hasPitchRoll;
  }

  public void updateHasBalance(boolean hasBalance) {
    this.hasBalance = hasBalance;
  }

  public void updateHasSkip(boolean hasSkip) {
    this.hasSkip = hasSkip;
  }

  public void updateHasAltitude(boolean hasAltitude) {
    this.hasAltitude = hasAltitude;
  }

  public void updateHasSpeed(boolean hasSpeed) {
    this.hasSpeed = hasSpeed;
  }

  public void updateHasTemperature(boolean hasTemperature) {
    this.hasTemperature = hasTemperature;
  }

  public void updateSpeedSettings(Table_Aircraft_Settings settings) {
    this.mSpeedSettings = settings;
  }

  /**
   * Degrees passed straight to Canvas.rotate for roll. Pitch moves the horizon by
   * rectArcContainer.height()/40 pixels per unit, so 20 units move it half the container height.
   */
  public void updateRotation(float roll, float pitch, float balance) {
    mRoll = roll;
    mPitch = pitch;
    mBalance = balance;
  }

  /**
   * Only the rounded absolute roll and pitch and the rounded balance are printed; the sign of roll
   * and pitch shows only through which side of the tape's zero the pointer sits on.
   */
  public void updateActualRotation(float roll, float pitch, float balance) {
    mActualRoll = roll;
    mActualPitch = pitch;
    mActualBalance = balance;
  }

  /**
   * Drawn at 10 pixels per unit with no clamp, so large values move the ball past its guide bars.
   */
  public void updateSkip(float skip) {
    mSkip = skip;
  }

  public void updateGPS(float altitude, float speed) {
    mAltitude = altitude;
    mSpeed = speed;
    // A negative speed becomes 0, so the speed tape's remainder and label arithmetic never start
    // from a negative value supplied here.
    if (mSpeed < 0) {
      mSpeed = 0;
    }
  }

  public void updateTemperature(float temperature) {
    mTemperature = temperature;
  }

  /**
   * Shown with one decimal in the QNH box and read back by getQNH.
   */
  public void updateQNH(float qnh) {
    mQNH = qnh;
  }

  public float getQNH() {
    return mQNH;
  }

  /**
   * Builds each paint by copying one created above and then changing one property. The statement
   * order therefore matters: a copy takes the colour, style and width of its source at that
   * moment.
   */
  private void initCommonLinePaints() {
    // White
    paintWhiteF = new Paint();
    paintWhiteF.setFlags(Paint.ANTI_ALIAS_FLAG);
    paintWhiteF.setStyle(Paint.Style.FILL);
    paintWhiteF.setColor(Color.WHITE);

    // Copies the white fill, including the anti-alias flag, and turns it into a 0.5-pixel stroke;
    // the 1, 2 and 5 pixel strokes below derive from it.
    paintWhiteS = new Paint(paintWhiteF);
    paintWhiteS.setStyle(Paint.Style.STROKE);
    paintWhiteS.setStrokeWidth(0.5f);

    paintWhiteS1 = new Paint(paintWhiteS);
    paintWhiteS1.setStrokeWidth(1);

    paintWhiteS2 = new Paint(paintWhiteS);
    paintWhiteS2.setStrokeWidth(2);

    paintWhiteS5 = new Paint(paintWhiteS);
    paintWhiteS5.setStrokeWidth(5);

    // Yellow
    paintYellowF = new Paint();
    paintYellowF.setFlags(Paint.ANTI_ALIAS_FLAG);
    paintYellowF.setStyle(Paint.Style.FILL);
    paintYellowF.setColor(Color.YELLOW);

    paintYellowS5 = new Paint(paintYellowF);
    paintYellowS5.setStyle(Paint.Style.STROKE);
    paintYellowS5.setStrokeWidth(5);

    paintYellowS10 = new Paint(paintYellowS5);
    paintYellowS10.setStrokeWidth(10);

    paintYellowS1 = new Paint(paintYellowS5);
    paintYellowS1.setStrokeWidth(1);

    // Red
    paintRedS5 = new Paint(paintYellowS5);
    paintRedS5.setColor(Color.RED);

    paintRedS2 = new Paint(paintRedS5);
    paintRedS2.setStrokeWidth(2);

    paintRedF = new Paint(paintYellowF);
    paintRedF.setColor(Color.RED);

    paintGreenF = new Paint(paintYellowF);
    paintGreenF.setColor(Color.GREEN);

    // Black
    paintBlackF = new Paint();
    paintBlackF.setFlags(Paint.ANTI_ALIAS_FLAG);
    paintBlackF.setStyle(Paint.Style.FILL);
    paintBlackF.setColor(Color.BLACK);
    // Alpha 75 of 255, a translucent black used for every tape background so the sky and ground
    // painted earlier show through.
    paintBlackFT = new Paint();
    paintBlackFT.setFlags(Paint.ANTI_ALIAS_FLAG);
    paintBlackFT.setStyle(Paint.Style.FILL);
    paintBlackFT.setColor(Color.argb(75, 0, 0, 0));

    paintBlackS5 = new Paint(paintBlackF);
    paintBlackS5.setStyle(Paint.Style.STROKE);
    paintBlackS5.setStrokeWidth(5);
  }

  /**
   * Text sizes are in pixels. Every variant comes from the white, left-aligned, sans-serif size-50
   * paint by copying and then changing the size, the alignment or both. Left and right variants
   * matter because drawText treats x as the left edge, centre or right edge of the text.
   */
  private void initCommonTextPaints() {
    // White
    paintTextWhiteL50 = new Paint();
    paintTextWhiteL50.setColor(Color.WHITE);
    paintTextWhiteL50.setTextAlign(Paint.Align.LEFT);
    paintTextWhiteL50.setTypeface(Typeface.SANS_SERIF);
    paintTextWhiteL50.setTextSize(50);
    paintTextWhiteC50 = new Paint(paintTextWhiteL50);
    paintTextWhiteC50.setTextAlign(Paint.Align.CENTER);
    paintTextWhiteR50 = new Paint(paintTextWhiteL50);
    paintTextWhiteR50.setTextAlign(Paint.Align.RIGHT);

    paintTextWhiteC70 = new Paint(paintTextWhiteC50);
    paintTextWhiteC70.setTextSize(70);

    paintTextWhiteC40 = new Paint(paintTextWhiteC50);
    paintTextWhiteC40.setTextSize(40);

    paintTextWhiteC30 = new Paint(paintTextWhiteC50);
    paintTextWhiteC30.setTextSize(30);

    paintTextWhiteL30 = new Paint(paintTextWhiteC30);
    paintTextWhiteL30.setTextAlign(Paint.Align.LEFT);
    paintTextWhiteR30 = new Paint(paintTextWhiteC30);
    paintTextWhiteR30.setTextAlign(Paint.Align.RIGHT);

    paintTextWhiteL25 = new Paint(paintTextWhiteL30);
    paintTextWhiteL25.setTextSize(25);
    paintTextWhiteC25 = new Paint(paintTextWhiteC30);
    paintTextWhiteC25.setTextSize(25);

    paintTextWhiteC20 = new Paint(paintTextWhiteC50);
    paintTextWhiteC20.setTextSize(20);

    paintTextWhiteL20 = new Paint(paintTextWhiteC20);
    paintTextWhiteL20.setTextAlign(Paint.Align.LEFT);
    paintTextWhiteR20 = new Paint(paintTextWhiteC20);
    paintTextWhiteR20.setTextAlign(Paint.Align.RIGHT);

    // Red
    paintTextRedC30 = new Paint(paintTextWhiteC30);
    paintTextRedC30.setColor(Color.RED);
  }

  /**
   * Paints must come first because requiredRibbonHeight is measured with paintTextWhiteC30. The
   * band rectangles come next because every init method below positions itself against them. Any
   * exception is caught here, leaving the fields built so far as they are.
   */
  private void initDrawingTools() {
    try {
      initCommonLinePaints();
      initCommonTextPaints();

      // The ascent is negative, so this is 60 plus the font's ascent-to-descent height minus twice
      // the descent. With an ascent of -28 and a descent of 7, for example, it is 60 - 7 + 28 = 81
      // pixels.
      requiredRibbonHeight = 60
          - paintTextWhiteC30.descent()
          - paintTextWhiteC30.ascent();

      rectAreaTop = new RectF(0, 0, canvasWidth, requiredRibbonHeight);
      rectAreaBottom =
          new RectF(
              0, canvasHeight - requiredRibbonHeight, canvasWidth, canvasHeight);
      // The left column, holding the speed tape, is 1.5 bands wide and spans only between the top
      // and bottom bands.
      rectAreaLeft =
          new RectF(
              0,
              rectAreaTop.bottom,
              requiredRibbonHeight + (requiredRibbonHeight / 2),
              rectAreaBottom.top);
      // The right column is 2 1/3 bands wide and holds the altitude tape and the pitch tape side
      // by side.
      rectAreaRight =
          new RectF(
              canvasWidth - requiredRibbonHeight * 2 - requiredRibbonHeight / 3,
              rectAreaTop.bottom,
              canvasWidth,
              rectAreaBottom.top);

      // Space left between the side columns; the roll tape sits at its top.
      rectAreaContainer = new RectF(rectAreaLeft.right,
          rectAreaTop.bottom, rectAreaRight.left, rectAreaBottom.top);

      // The arc container drops the top R+20 pixels of the container, which the roll tape
      // occupies, so its centre becomes the pivot for the horizon rotation and the centre of the
      // roll arc.
      rectArcContainer = new RectF(rectAreaContainer);
      rectArcContainer.top = rectAreaContainer.top + requiredRibbonHeight + 20;

      // These read the band rectangles and rectArcContainer set above. initRollArcRect must also
      // run after rectArcContainer exists, since it sizes the arc from it.
      initBalanceRibbonRect();
      initPitchRibbonRect();
      initAltitudeRibbonRect();
      initRollRibbonRect();
      initSpeedRibbonRect();
      initGroundSkyRect();
      initRollArcRect();
      initTemperatureRect();
      initSkipRect();
      initQNHRect();
      initTimeRect();

    } catch (Exception e) {
    }
  }

  /**
   * Sizes the sky and ground larger than the canvas so that rotating them about the arc centre
   * does not uncover the corners.
   */
  private void initGroundSkyRect() {
    // For a 1000 by 600 canvas xi is -500. The sky becomes (-500, -500, 1500, 300) and the ground
    // (-500, 300, 1500, 1100), each reaching half the larger side past the edges.
    float xi = -Math.max(canvasWidth, canvasHeight) / 2;
    rectSky =
        new RectF(xi, xi, canvasWidth - xi, canvasHeight / 2);
    // A vertical gradient across the sky rect as built here, with the middle colour 60% of the way
    // down. drawGroundAndSky later moves rectSky.bottom, but the shader keeps these original end
    // points.
    shaderSky =
        new LinearGradient(
            0,
            rectSky.top,
            0,
            rectSky.bottom,
            new int[]{
                mContext.getResources().getColor(R.color.sky_pattern_start),
                mContext.getResources().getColor(R.color.sky_pattern_middle),
                mContext.getResources().getColor(R.color.sky_pattern_end)
            },
            new float[]{0f, 0.6f, 1f},
            Shader.TileMode.CLAMP);
    paintSky = new Paint();
    paintSky.setShader(shaderSky);

    rectGround =
        new RectF(
            xi, canvasHeight / 2, canvasWidth - xi, canvasHeight - xi);
    shaderGround =
        new LinearGradient(
            0,
            rectGround.top,
            0,
            rectGround.bottom,
            new int[]{
                mContext.getResources().getColor(R.color.ground_pattern_start),
                mContext.getResources().getColor(R.color.ground_pattern_middle),
                mContext.getResources().getColor(R.color.ground_pattern_end)
            },
            new float[]{0f, 0.4f, 1f},
            Shader.TileMode.CLAMP);

    paintGround = new Paint();
    paintGround.setShader(shaderGround);
  }

  /**
   * Paints inside the rotation onDraw sets up. The horizon is placed from mPitch, and the pitch
   * lines are drawn at fixed pixel spacing from that horizon.
   */
  private void drawGroundAndSky(Canvas canvas) {

    // With an arc container 400 pixels tall the scale is 400/2/20 = 10 pixels per unit, so mPitch
    // 5 puts the horizon 50 pixels above the container centre and -5 puts it 50 below.
    float drawHeight = rectArcContainer.height() / 2 / 20 * mPitch;
    // Only the shared edge moves. The sky's top and the ground's bottom stay where
    // initGroundSkyRect put them, so the two fields carry their change from one frame to the next.
    rectSky.bottom = rectArcContainer.centerY() - drawHeight;
    rectGround.top = rectSky.bottom;

    canvas.drawRect(rectSky, paintSky);
    canvas.drawRect(rectGround, paintGround);

    // Spans from minus one canvas width to two widths, so the line still crosses the whole view at
    // any roll angle.
    canvas.drawLine(
        -canvas.getWidth(),
        rectGround.top,
        canvas.getWidth() * 2,
        rectGround.top,
        paintWhiteS5);

    // Eight lines each way, at 2.5, 5, 7.5 up to 20, on the same scale as the horizon offset. The
    // step 2.5 is exact in binary floating point, so the loop reaches 20 exactly.
    for (float i = 2.5f; i <= 20; i = i + 2.5f) {

      float lineHeight = rectArcContainer.height() / 2 / 20 * i;
      Paint paint = paintWhiteS;
      int w = 40;
      // Fractional steps keep the 0.5-pixel stroke and a half-length of 40. Of the whole numbers,
      // 10 and 20 get the 2-pixel stroke and half-length 125, while 5 and 15 get the 1-pixel
      // stroke and half-length 87.
      if (i == Math.round(i)) {
        if (i % 2 == 0) {
          paint = paintWhiteS2;
          w = 125;
        } else {
          paint = paintWhiteS1;
          w = 87;
        }
      }
      if (i == 45) {
        w = 150;
        paint = paintWhiteS5;
      }
      // Each line is drawn twice, mirrored the same distance below and above the horizon.
      canvas.drawLine(
          rectGround.centerX() - w,
          rectGround.top + lineHeight,
          rectGround.centerX() + w,
          rectGround.top + lineHeight,
          paint);

      canvas.drawLine(
          rectGround.centerX() - w,
          rectGround.top - lineHeight,
          rectGround.centerX() + w,
          rectGround.top - lineHeight,
          paint);

      // Only 10 and 20 pass this test. 2.5 % 2 is 0.5 and 5 % 2 is 1, so those steps get no label.
      if (i % 2 == 0) {

        // The right-aligned label ends 30 pixels left of the line and the left-aligned label
        // starts 30 pixels right of it. Both sides print the same unsigned number above and below
        // the horizon.
        float txtStartX = rectGround.centerX() - w - 30;
        float txtEndX = rectGround.centerX() + w + 30;

        // Subtracting half of ascent plus descent centres the glyphs on the line. With an ascent
        // of -28 and a descent of 7 the baseline sits 10.5 pixels below it.
        float textY =
            (rectGround.top + lineHeight)
                - (paintTextWhiteR30.ascent() + paintTextWhiteR30.descent()) / 2;
        canvas.drawText(String.valueOf(Math.round(i)), txtStartX, textY, paintTextWhiteR30);
        canvas.drawText(String.valueOf(Math.round(i)), txtEndX, textY, paintTextWhiteL30);

        textY =
            (rectGround.top - lineHeight)
                - (paintTextWhiteR30.ascent() + paintTextWhiteR30.descent()) / 2;
        canvas.drawText(String.valueOf(Math.round(i)), txtStartX, textY, paintTextWhiteR30);
        canvas.drawText(String.valueOf(Math.round(i)), txtEndX, textY, paintTextWhiteL30);
      }
    }
  }

  /**
   * The arc is a square 95% of the container's shorter side, centred in it. With a shorter side of
   * 400, iDimens is 20, offset is 190 and the arc spans 380 pixels.
   */
  private void initRollArcRect() {
    float dimens = Math.min(rectArcContainer.width(), rectArcContainer.height());
    float iDimens = dimens - (95 * dimens / 100);
    float offset = (dimens - iDimens) / 2;
    rectArc =
        new RectF(
            rectArcContainer.centerX() - offset,
            rectArcContainer.centerY() - offset,
            rectArcContainer.centerX() + offset,
            rectArcContainer.centerY() + offset);

    // Tip on the top of the arc, base 30 pixels above it and 30 wide, so it points down at the
    // arc. Drawn unrotated as the fixed reference mark.
    pathArcTriangleDown = new Path();
    pathArcTriangleDown.moveTo(rectArc.centerX(), rectArc.top);
    pathArcTriangleDown.lineTo(rectArc.centerX() - 15, rectArc.top - 30);
    pathArcTriangleDown.lineTo(rectArc.centerX() + 15, rectArc.top - 30);
    pathArcTriangleDown.lineTo(rectArc.centerX(), rectArc.top);

    // The same triangle flipped to sit inside the arc. onDraw rotates it by -mRoll so it travels
    // around the arc against the horizon.
    pathArcTriangleUp = new Path();
    pathArcTriangleUp.moveTo(rectArc.centerX(), rectArc.top);
    pathArcTriangleUp.lineTo(rectArc.centerX() - 15, rectArc.top + 30);
    pathArcTriangleUp.lineTo(rectArc.centerX() + 15, rectArc.top + 30);
    pathArcTriangleUp.lineTo(rectArc.centerX(), rectArc.top);

    // A fixed 300 by 300 box around the arc centre, used only to place the yellow marker below.
    rectArrowMarker =
        new RectF(
            rectArc.centerX() - 150,
            rectArc.centerY() - 150,
            rectArc.centerX() + 150,
            rectArc.centerY() + 150);

    // A wing shape from the centre out to (cx-140, cy+75) and (cx+140, cy+75), 75 being a quarter
    // of the box height, with a 5-pixel thick edge back through (cx, cy+5).
    pathArcArrowPoint = new Path();
    pathArcArrowPoint.moveTo(rectArrowMarker.centerX(), rectArrowMarker.centerY());
    pathArcArrowPoint.lineTo(
        rectArrowMarker.left + 10, rectArrowMarker.bottom - rectArrowMarker.height() / 4);
    pathArcArrowPoint.lineTo(
        rectArrowMarker.left + 40, rectArrowMarker.bottom - rectArrowMarker.height() / 4 + 5);
    pathArcArrowPoint.lineTo(rectArrowMarker.centerX(), rectArrowMarker.centerY() + 5);
    pathArcArrowPoint.lineTo(
        rectArrowMarker.right - 40, rectArrowMarker.bottom - rectArrowMarker.height() / 4 + 5);
    pathArcArrowPoint.lineTo(
        rectArrowMarker.right - 10, rectArrowMarker.bottom - rectArrowMarker.height() / 4);
    pathArcArrowPoint.lineTo(rectArrowMarker.centerX(), rectArrowMarker.centerY());

    // One item for each 5 degrees from 20 to 85, fourteen in all. Each item gets the angle, the
    // point radius*cos and radius*sin of that angle, and whether the angle is even, which holds
    // for 20, 30 and so on up to 80.
    float radius = rectArc.width() / 2;
    alAngleList.clear();
    for (int i = 20; i <= 85; i = i + 5) {

      alAngleList.add(
          new AngleItem(
              i,
              (float) (radius * Math.cos(Math.toRadians(i))),
              (float) (radius * Math.sin(Math.toRadians(i))),
              i % 2 == 0));
    }
  }

  /**
   * Android measures arc angles clockwise from three o'clock, so the sweep from 200 through 340
   * degrees is the upper arc, ending 20 degrees above the horizontal on each side where the first
   * ticks sit.
   */
  private void drawArcAndPoints(Canvas canvas) {
    canvas.drawArc(rectArc, 200, 140, false, paintWhiteS5);
    for (int i = 0; i < alAngleList.size(); i++) {
      // Even angles get the 2-pixel stroke; of the odd ones only 45 gets the 5-pixel stroke and
      // the rest keep 1 pixel.
      Paint p = paintWhiteS1;
      if (alAngleList.get(i).high) {
        p = paintWhiteS2;
      } else {
        if (alAngleList.get(i).angle == 45) {
          p = paintWhiteS5;
        }
      }

      // y1 is subtracted because canvas y grows downward, which puts the tick on the upper arc.
      // Each tick runs from the arc point outward by the item's x2 and y2 and is mirrored to the
      // left half by negating x.
      canvas.drawLine(
          rectArc.centerX() + alAngleList.get(i).x1,
          rectArc.centerY() - alAngleList.get(i).y1,
          rectArc.centerX() + alAngleList.get(i).x1 + alAngleList.get(i).x2,
          rectArc.centerY() - alAngleList.get(i).y1 - alAngleList.get(i).y2,
          p);

      canvas.drawLine(
          rectArc.centerX() - alAngleList.get(i).x1,
          rectArc.centerY() - alAngleList.get(i).y1,
          rectArc.centerX() - alAngleList.get(i).x1 - alAngleList.get(i).x2,
          rectArc.centerY() - alAngleList.get(i).y1 - alAngleList.get(i).y2,
          p);
    }
    canvas.drawPath(pathArcTriangleDown, paintWhiteF);
  }

  /**
   * Two 80-pixel yellow bars at 150 to 230 pixels either side of the centre plus the wing marker.
   * None of it moves, so it stays level while the horizon rotates behind it.
   */
  private void drawNavigationArrows(Canvas canvas) {

    canvas.drawLine(
        rectArcContainer.centerX() - 230,
        rectArcContainer.centerY(),
        rectArcContainer.centerX() - 150,
        rectArcContainer.centerY(),
        paintYellowS10);
    canvas.drawLine(
        rectArcContainer.centerX() + 150,
        rectArcContainer.centerY(),
        rectArcContainer.centerX() + 230,
        rectArcContainer.centerY(),
        paintYellowS10);

    canvas.drawPath(pathArcArrowPoint, paintYellowF);
  }

  /**
   * The balance tape is the top band narrowed by one band height each side; its translucent
   * background reaches 20 pixels further each way.
   */
  private void initBalanceRibbonRect() {

    rectBalanceRibbon = new RectF(rectAreaTop);
    rectBalanceRibbon.left = rectBalanceRibbon.left + requiredRibbonHeight;
    rectBalanceRibbon.right = rectBalanceRibbon.right - requiredRibbonHeight;

    rectBalanceRibbonRect = new RectF(rectBalanceRibbon);
    rectBalanceRibbonRect.left = rectBalanceRibbonRect.left - 20;
    rectBalanceRibbonRect.right = rectBalanceRibbonRect.right + 20;

    // A 210-pixel box at the tape centre, as tall as the tape, for the readout.
    rectBalanceText =
        new RectF(
            rectBalanceRibbon.centerX() - 105,
            rectBalanceRibbon.top,
            rectBalanceRibbon.centerX() + 105,
            rectBalanceRibbon.bottom);

    // Outline of the readout: a box whose lower 16 pixels narrow to a pointer 16 wide, tipped at
    // the bottom centre and aimed at the tape's zero tick.
    pathBalanceAngleShapeOuter = new Path();
    pathBalanceAngleShapeOuter.moveTo(rectBalanceText.centerX(), rectBalanceText.bottom);
    pathBalanceAngleShapeOuter.lineTo(
        rectBalanceText.centerX() - 8, rectBalanceText.bottom - 16);
    pathBalanceAngleShapeOuter.lineTo(rectBalanceText.left, rectBalanceText.bottom - 16);
    pathBalanceAngleShapeOuter.lineTo(rectBalanceText.left, rectBalanceText.top);
    pathBalanceAngleShapeOuter.lineTo(rectBalanceText.right, rectBalanceText.top);
    pathBalanceAngleShapeOuter.lineTo(rectBalanceText.right, rectBalanceText.bottom - 16);
    pathBalanceAngleShapeOuter.lineTo(
        rectBalanceText.centerX() + 8, rectBalanceText.bottom - 16);
    pathBalanceAngleShapeOuter.lineTo(rectBalanceText.centerX(), rectBalanceText.bottom);

    // The same outline pulled 3 pixels inward. Filling the outer path yellow and then this one
    // black leaves a 3-pixel yellow border.
    pathBalanceAngleShapeInner = new Path();
    pathBalanceAngleShapeInner.moveTo(
        rectBalanceText.centerX(), rectBalanceText.bottom - 3);
    pathBalanceAngleShapeInner.lineTo(
        rectBalanceText.centerX() - 8 + 3, rectBalanceText.bottom - 16 - 3);
    pathBalanceAngleShapeInner.lineTo(
        rectBalanceText.left + 3, rectBalanceText.bottom - 16 - 3);
    pathBalanceAngleShapeInner.lineTo(rectBalanceText.left + 3, rectBalanceText.top + 3);
    pathBalanceAngleShapeInner.lineTo(rectBalanceText.right - 3, rectBalanceText.top + 3);
    pathBalanceAngleShapeInner.lineTo(
        rectBalanceText.right - 3, rectBalanceText.bottom - 16 - 3);
    pathBalanceAngleShapeInner.lineTo(
        rectBalanceText.centerX() + 8 - 3, rectBalanceText.bottom - 16 - 3);
    pathBalanceAngleShapeInner.lineTo(
        rectBalanceText.centerX(), rectBalanceText.bottom - 3);
  }

  /**
   * The tape scrolls with mBalance, while the readout prints mActualBalance, so the two can
   * differ.
   */
  private void drawBalanceRibbon(Canvas canvas) {
    // The zero stays in the field after this frame, until updateRotation supplies a new value.
    if (!hasBalance) {
      mBalance = 0;
    }

    canvas.drawRoundRect(rectBalanceRibbonRect, 10, 10, paintBlackFT);

    // Remainder within the current block of ten. Java keeps the sign of the dividend, so a
    // negative balance gives a negative remainder.
    float cBal = mBalance % 10;

    // Half the tape spans 45 units. With a 900-pixel tape that is 10 pixels per unit, so mBalance
    // 123 gives cBal 3 and startX 30 pixels left of centre, which is where the 120 tick goes.
    float startX = rectBalanceRibbon.centerX() - (rectBalanceRibbon.width() / 2 / 45 * cBal);

    // Ticks every 5 units out to 50 either way from startX. Multiples of ten get a 30-pixel tick
    // in the 5-pixel stroke and a label; the others get 15 pixels in the 2-pixel stroke.
    for (int i = 0; i <= 50; i += 5) {
      int height = i % 2 == 0 ? 30 : 15;

      float w = rectBalanceRibbon.width() / 2 / 45 * i;
      Paint p = i % 2 == 0 ? paintWhiteS5 : paintWhiteS2;

      // Ticks and labels that would fall outside the tape's left or right edge are not drawn.
      boolean rBool = startX + w < rectBalanceRibbon.right;
      boolean lBool = startX - w > rectBalanceRibbon.left;

      if (rBool) {
        canvas.drawLine(
            startX + w,
            rectBalanceRibbon.bottom - height,
            startX + w,
            rectBalanceRibbon.bottom,
            p);
      }

      if (lBool) {
        canvas.drawLine(
            startX - w,
            rectBalanceRibbon.bottom - height,
            startX - w,
            rectBalanceRibbon.bottom,
            p);
      }

      if (i % 2 == 0) {

        // Labels count from the multiple of ten at startX and wrap once into 0 to 359. With
        // mBalance 5 the base is 0, so the tick 10 to the left reads 350 rather than -10.
        double rightAngle = (mBalance - cBal) + i;
        if (rightAngle >= 360) {
          rightAngle = rightAngle - 360;
        }

        double leftAngle = (mBalance - cBal) - i;
        if (leftAngle < 0) {
          leftAngle = 360 + leftAngle;
        }

        // Adding half of ascent plus descent, which is negative, lifts the baseline above the tick
        // top so the label sits over its tick.
        float textY =
            (rectBalanceRibbon.bottom - height)
                + (paintTextWhiteC20.descent() + paintTextWhiteC20.ascent()) / 2;

        if (lBool) {
          canvas.drawText(String.valueOf(Math.round(leftAngle)), startX - w, textY, paintTextWhiteC20);
        }

        // At i 0 both sides share the same tick, so only the left pass labels it.
        if (i != 0) {
          if (rBool) {
            canvas.drawText(String.valueOf(Math.round(rightAngle)), startX + w, textY, paintTextWhiteC20);
          }
        }
      }
    }

    // The readout draws over the tape ticks at the centre, yellow outline first and then the black
    // interior.
    if (hasBalance) {
      canvas.drawPath(pathBalanceAngleShapeOuter, paintYellowF);
      canvas.drawPath(pathBalanceAngleShapeInner, paintBlackF);

      String text = String.valueOf(Math.round(mActualBalance)) + "° ";

      // Eight 45 degree sectors, each centred on a compass point. A boundary belongs to the
      // sector below it, so 67.5 reads NE.
      if (mActualBalance > 337.5 || mActualBalance < 22.5) {
        text += "N";
      } else {
        if (mActualBalance <= 337.5 && mActualBalance > 292.5) {
          text += "NW";
        } else {
          if (mActualBalance <= 292.5 && mActualBalance > 247.5) {
            text += "W";
          } else {
            if (mActualBalance <= 247.5 && mActualBalance > 202.5) {
              text += "SW";
            } else {
              if (mActualBalance <= 202.5 && mActualBalance > 157.5) {
                text += "S";
              } else {
                if (mActualBalance <= 157.5 && mActualBalance > 112.5) {
                  text += "SE";
                } else {
                  if (mActualBalance <= 112.5 && mActualBalance > 67.5) {
                    text += "E";
                  } else {
                    if (mActualBalance <= 67.5 && mActualBalance > 22.5) {
                      text += "NE";
                    } else {
                      text += "N";
                    }
                  }
                }
              }
            }
          }
        }
      }

      // The 8 pixels move the text up to the middle of the box body, which ends 16 pixels above
      // the bottom where the pointer begins.
      int centerY =
          (int)
              (rectBalanceText.centerY()
                  - 8
                  - (paintTextWhiteC50.descent() + paintTextWhiteC50.ascent()) / 2);

      canvas.drawText(text, rectBalanceText.centerX(), centerY, paintTextWhiteC50);
    } else {
      // The cross is twice the tape height wide and centred.
      float eq = rectBalanceRibbon.height();
      canvas.drawLine(
          rectBalanceRibbon.centerX() - eq,
          rectBalanceRibbon.top,
          rectBalanceRibbon.centerX() + eq,
          rectBalanceRibbon.bottom,
          paintRedS5);
      canvas.drawLine(
          rectBalanceRibbon.centerX() - eq,
          rectBalanceRibbon.bottom,
          rectBalanceRibbon.centerX() + eq,
          rectBalanceRibbon.top,
          paintRedS5);
    }
  }

  /**
   * The pitch tape is the rightmost 50 pixels of the right column, inset one band plus 25 pixels
   * from its top and bottom. Its background reaches 20 pixels past each end.
   */
  private void initPitchRibbonRect() {

    rectPitchRibbon = new RectF(
        rectAreaRight.right - 50,
        rectAreaRight.top + requiredRibbonHeight + 25,
        rectAreaRight.right,
        rectAreaRight.bottom - requiredRibbonHeight - 25
    );

    rectPitchRibbonRect = new RectF(rectPitchRibbon);

    rectPitchRibbonRect.top = rectPitchRibbonRect.top - 20;
    rectPitchRibbonRect.bottom = rectPitchRibbonRect.bottom + 20;

    pathPitchTriangle = new Path();

    // A 90 by 60 readout hung below the background's bottom, aligned to its right edge, with a
    // 3-pixel inset for the border.
    rectPitchTextOuter = new RectF(
        rectPitchRibbonRect.right - 90,
        rectPitchRibbonRect.bottom,
        rectPitchRibbonRect.right,
        rectPitchRibbonRect.bottom + 60
    );

    rectPitchTextInner = new RectF(
        rectPitchTextOuter.left + 3,
        rectPitchTextOuter.top + 3,
        rectPitchTextOuter.right - 3,
        rectPitchTextOuter.bottom - 3
    );
  }

  /**
   * Ticks hang from the right edge and point left, while the pointer triangle sits on the left
   * edge.
   */
  private void drawPitchRibbon(Canvas canvas) {

    // Up to 15 units the tape spans ±15 with a tick per unit and labels every 5. Beyond 15 it
    // spans ±45 with ticks every 5 and labels every 10.
    mPitchAngle = Math.abs(mActualPitch);
    mPitchScale = mPitchAngle > 15 ? 5 : 1;
    mPitchMax = mPitchAngle > 15 ? 45 : 15;
    mPitchMod = mPitchAngle > 15 ? 10 : 5;

    float mid = rectPitchRibbon.height() / 2;
    // Clamped to the tape end. With a 400-pixel tape, pitch 10 gives 200/15*10 ≈ 133 pixels; pitch
    // -30 switches to the 45 range and also gives 133 pixels, above the centre; pitch 60 stops at
    // the full 200.
    mPitchHeight = mid / mPitchMax * (mPitchAngle > mPitchMax ? mPitchMax : mPitchAngle);

    canvas.drawRoundRect(rectPitchRibbonRect, 10, 10, paintBlackFT);

    float start;

    // Zero or positive pitch puts the pointer below the centre, negative pitch above it.
    if (mActualPitch >= 0) {
      start = rectPitchRibbon.centerY() + mPitchHeight;
    } else {
      start = rectPitchRibbon.centerY() - mPitchHeight;
    }

    pathPitchTriangle.reset();

    // A 14-pixel triangle with its base on the left edge and its tip pointing right, centred on
    // the pointer height.
    pathPitchTriangle.moveTo(rectPitchRibbon.left + 14,
        start);
    pathPitchTriangle.lineTo(rectPitchRibbon.left,
        start + 7);
    pathPitchTriangle.lineTo(rectPitchRibbon.left,
        start - 7);
    pathPitchTriangle.lineTo(rectPitchRibbon.left + 14,
        start);
    pathPitchTriangle.close();

    // A 6-pixel red bar along the right edge fills from the centre to the pointer.
    if (mActualPitch >= 0) {
      canvas.drawRect(rectPitchRibbon.right - 6, rectPitchRibbon.centerY(),
          rectPitchRibbon.right, rectPitchRibbon.centerY() + mPitchHeight, paintRedF);
    } else {
      canvas.drawRect(rectPitchRibbon.right - 6, rectPitchRibbon.centerY() - mPitchHeight,
          rectPitchRibbon.right, rectPitchRibbon.centerY(), paintRedF);
    }

    // Both halves use the same spacing, so labels are unsigned and mirrored about the centre.
    for (int i = 0; i <= mPitchMax; i += mPitchScale) {
      float lineForH = rectPitchRibbon.height() / 2 / mPitchMax * i;

      int right = i % mPitchMod == 0 ? 15 : 10;
      Paint p = i % mPitchMod == 0 ? paintWhiteS5 : paintWhiteS2;

      canvas.drawLine(rectPitchRibbon.right,
          rectPitchRibbon.centerY() + lineForH,
          rectPitchRibbon.right - right,
          rectPitchRibbon.centerY() + lineForH,
          p);

      canvas.drawLine(rectPitchRibbon.right,
          rectPitchRibbon.centerY() - lineForH,
          rectPitchRibbon.right - right,
          rectPitchRibbon.centerY() - lineForH,
          p);

      if (i % mPitchMod == 0) {
        float textY =
            (rectPitchRibbon.centerY() + lineForH)
                - (paintTextWhiteR20.ascent() + paintTextWhiteR20.descent()) / 2;

        canvas.drawText(String.valueOf(Math.round(i)), rectPitchRibbon.right - right - 5,
            textY, paintTextWhiteR20);

        // Zero is labelled once, by the lower pass above.
        if (i > 0) {
          textY =
              (rectPitchRibbon.centerY() - lineForH)
                  - (paintTextWhiteR20.ascent() + paintTextWhiteR20.descent()) / 2;

          canvas.drawText(String.valueOf(Math.round(i)), rectPitchRibbon.right - right - 5,
              textY, paintTextWhiteR20);
        }
      }
    }

    // The readout prints the absolute value; which side of centre the pointer is on gives the
    // direction.
    if (hasPitchRoll) {
      canvas.drawPath(pathPitchTriangle, paintYellowF);
      canvas.drawLine(rectPitchRibbon.left,
          start,
          rectPitchRibbon.right,
          start,
          paintYellowS1);
      canvas.drawRoundRect(rectPitchTextOuter, 10, 10, paintYellowF);
      canvas.drawRoundRect(rectPitchTextInner, 10, 10, paintBlackF);
      canvas.drawText(String.valueOf(Math.round(Math.abs(mActualPitch))) + "°",
          rectPitchTextInner.centerX(),
          (int)
              (rectPitchTextInner.centerY()
                  - (paintTextWhiteC40.descent() + paintTextWhiteC40.ascent()) / 2),
          paintTextWhiteC40);
    } else {
      // eq is the tape width, 50 pixels, so the cross spans 100 pixels vertically around the
      // centre.
      float eq = rectPitchRibbon.width();
      canvas.drawLine(rectPitchRibbon.left,
          rectPitchRibbon.centerY() - eq,
          rectPitchRibbon.right,
          rectPitchRibbon.centerY() + eq,
          paintRedS5);
      canvas.drawLine(rectPitchRibbon.left,
          rectPitchRibbon.centerY() + eq,
          rectPitchRibbon.right,
          rectPitchRibbon.centerY() - eq,
          paintRedS5);
    }
  }

  /**
   * The altitude tape fills the right column except its rightmost 60 pixels, where the pitch tape
   * sits, with the same vertical inset as the pitch tape.
   */
  private void initAltitudeRibbonRect() {
    rectAltitudeRibbon =
        new RectF(
            rectAreaRight.left,
            rectAreaRight.top + requiredRibbonHeight + 25,
            rectAreaRight.right - 60,
            rectAreaRight.bottom - requiredRibbonHeight - 25);

    // The background reaches 80 pixels further left than the tape itself, and ticks start at that
    // background edge.
    rectAltitudeRibbonRect = new RectF(rectAltitudeRibbon);
    rectAltitudeRibbonRect.left = rectAltitudeRibbonRect.left - 80;
    rectAltitudeRibbonRect.top = rectAltitudeRibbonRect.top - 20;
    rectAltitudeRibbonRect.bottom = rectAltitudeRibbonRect.bottom + 20;

    // An 80-pixel-tall readout with a 30-pixel pointer at the background's left edge aimed at the
    // centre tick, followed by the 3-pixel inset copy for the border.
    pathAltitudeMiddleBoxOuter = new Path();
    pathAltitudeMiddleBoxOuter.moveTo(
        rectAltitudeRibbonRect.left, rectAltitudeRibbonRect.centerY());
    pathAltitudeMiddleBoxOuter.lineTo(
        rectAltitudeRibbonRect.left + 30, rectAltitudeRibbonRect.centerY() - 15);
    pathAltitudeMiddleBoxOuter.lineTo(
        rectAltitudeRibbonRect.left + 30, rectAltitudeRibbonRect.centerY() - 40);
    pathAltitudeMiddleBoxOuter.lineTo(
        rectAltitudeRibbonRect.right, rectAltitudeRibbonRect.centerY() - 40);
    pathAltitudeMiddleBoxOuter.lineTo(
        rectAltitudeRibbonRect.right, rectAltitudeRibbonRect.centerY() + 40);
    pathAltitudeMiddleBoxOuter.lineTo(
        rectAltitudeRibbonRect.left + 30, rectAltitudeRibbonRect.centerY() + 40);
    pathAltitudeMiddleBoxOuter.lineTo(
        rectAltitudeRibbonRect.left + 30, rectAltitudeRibbonRect.centerY() + 15);
    pathAltitudeMiddleBoxOuter.lineTo(
        rectAltitudeRibbonRect.left, rectAltitudeRibbonRect.centerY());
    pathAltitudeMiddleBoxOuter.close();

    pathAltitudeMiddleBoxInner = new Path();
    pathAltitudeMiddleBoxInner.moveTo(
        rectAltitudeRibbonRect.left + 3, rectAltitudeRibbonRect.centerY());
    pathAltitudeMiddleBoxInner.lineTo(
        rectAltitudeRibbonRect.left + 30 + 3, rectAltitudeRibbonRect.centerY() - 15 + 3);
    pathAltitudeMiddleBoxInner.lineTo(
        rectAltitudeRibbonRect.left + 30 + 3, rectAltitudeRibbonRect.centerY() - 40 + 3);
    pathAltitudeMiddleBoxInner.lineTo(
        rectAltitudeRibbonRect.right - 3, rectAltitudeRibbonRect.centerY() - 40 + 3);
    pathAltitudeMiddleBoxInner.lineTo(
        rectAltitudeRibbonRect.right - 3, rectAltitudeRibbonRect.centerY() + 40 - 3);
    pathAltitudeMiddleBoxInner.lineTo(
        rectAltitudeRibbonRect.left + 30 + 3, rectAltitudeRibbonRect.centerY() + 40 - 3);
    pathAltitudeMiddleBoxInner.lineTo(
        rectAltitudeRibbonRect.left + 30 + 3, rectAltitudeRibbonRect.centerY() + 15 - 3);
    pathAltitudeMiddleBoxInner.lineTo(
        rectAltitudeRibbonRect.left + 3, rectAltitudeRibbonRect.centerY());
    pathAltitudeMiddleBoxInner.close();

    rectAltitudeTextOuter =
        new RectF(
            rectAreaRight.left,
            (rectAltitudeRibbon.top - 23) - requiredRibbonHeight + 20,
            rectAreaRight.right,
            rectAltitudeRibbon.top - 23);
    rectAltitudeTextInner =
        new RectF(
            rectAltitudeTextOuter.left + 3,
            rectAltitudeTextOuter.top + 3,
            rectAltitudeTextOuter.right - 3,
            rectAltitudeTextOuter.bottom - 3);
  }

  /**
   * Half the tape spans 400 altitude units, with ticks every 20 and labels every 100.
   */
  private void drawAltitudeRibbon(Canvas canvas) {

    canvas.drawRoundRect(rectAltitudeRibbonRect, 10, 10, paintBlackFT);

    if (!hasAltitude) {
      mAltitude = 0;
    }

    // With a tape 800 pixels tall the scale is 1 pixel per unit. Altitude 1234 gives cAlt 34, so
    // the 1200 tick lies 34 pixels below centre and 1300 lies 66 above it.
    float cAlt = mAltitude % 100;

    float startY =
        rectAltitudeRibbon.centerY()
            + ((rectAltitudeRibbon.height() / 2) / 400 * cAlt);

    // Steps run out to 500 rather than 400 because startY sits up to 99 units below centre, so
    // ticks nearly 500 units above the base can still be on the tape.
    for (int i = 0; i <= 500; i += 20) {
      int width = i % 100 == 0 ? 15 : 9;

      float h = (rectAltitudeRibbon.height() / 2) / 400 * i;
      Paint p = i % 100 == 0 ? paintWhiteS5 : paintWhiteS2;

      // Values of the ticks the same distance above and below the hundreds base.
      double t = (mAltitude - cAlt) + i;
      double b = (mAltitude - cAlt) - i;

      boolean topBool = startY - h > rectAltitudeRibbon.top;
      boolean bottomBool = startY + h < rectAltitudeRibbon.bottom;

      if (topBool) {
        canvas.drawLine(
            rectAltitudeRibbonRect.left,
            startY - h,
            rectAltitudeRibbonRect.left + width,
            startY - h,
            p);
      }

      // Ticks and labels below the base appear only for values above zero, so nothing is drawn at
      // or below 0.
      if (b > 0 && bottomBool) {
        canvas.drawLine(
            rectAltitudeRibbonRect.left,
            startY + h,
            rectAltitudeRibbonRect.left + width,
            startY + h,
            p);
      }

      if (i % 100 == 0) {

        float textYL =
            (startY - h)
                - (paintTextWhiteL50.descent() + paintTextWhiteL50.ascent()) / 2;

        if (topBool) {
          canvas.drawText(String.valueOf(Math.round(t)), rectAltitudeRibbonRect.left + width + 5,
              textYL, paintTextWhiteL50);
        }

        // At i 0 the upper pass has already labelled the base.
        if (i != 0) {

          if (b > 0 && bottomBool) {
            textYL = (startY + h)
                - (paintTextWhiteL50.descent() + paintTextWhiteL50.ascent()) / 2;
            canvas.drawText(String.valueOf(Math.round(b)), rectAltitudeRibbonRect.left + width + 5,
                textYL, paintTextWhiteL50);
          }
        }
      }
    }

    if (hasAltitude) {
      canvas.drawPath(pathAltitudeMiddleBoxOuter, paintWhiteF);
      canvas.drawPath(pathAltitudeMiddleBoxInner, paintBlackF);

      // An altitude of exactly 0 prints as "-" rather than "0".
      String text = mAltitude == 0 ? "-" : String.valueOf(Math.round(mAltitude));

      float centerY =
          rectAltitudeRibbonRect.centerY()
              - (paintTextWhiteC70.descent() + paintTextWhiteC70.ascent()) / 2;

      // The readout body runs from 30 pixels inside the background's left edge to its right edge,
      // so its centre lies 15 pixels right of the background centre.
      canvas.drawText(
          text,
          rectAltitudeRibbonRect.centerX() + 15,
          centerY,
          paintTextWhiteC70);
    } else {
      canvas.drawLine(
          rectAltitudeRibbonRect.left,
          rectAltitudeRibbonRect.top,
          rectAltitudeRibbonRect.right,
          rectAltitudeRibbonRect.bottom,
          paintRedS5);
      canvas.drawLine(
          rectAltitudeRibbonRect.left,
          rectAltitudeRibbonRect.bottom,
          rectAltitudeRibbonRect.right,
          rectAltitudeRibbonRect.top,
          paintRedS5);
    }
  }

  /**
   * The roll tape spans the top of the container with 20-pixel margins and is one band tall.
   */
  private void initRollRibbonRect() {

    rectRollRibbon =
        new RectF(
            rectAreaContainer.left + 20,
            rectAreaContainer.top + 20,
            rectAreaContainer.right - 20,
            rectAreaContainer.top + requiredRibbonHeight + 20);

    pathRollTriangle = new Path();

    // A 90 by 60 readout whose body lies 30 to 90 pixels above the tape's bottom line, with a
    // pointer down to that line, plus the 3-pixel inset copy for the border.
    pathRollAngleShapeOuter = new Path();
    pathRollAngleShapeOuter.moveTo(rectRollRibbon.centerX(), rectRollRibbon.bottom);
    pathRollAngleShapeOuter.lineTo(rectRollRibbon.centerX() - 15, rectRollRibbon.bottom - 30);
    pathRollAngleShapeOuter.lineTo(rectRollRibbon.centerX() - 45, rectRollRibbon.bottom - 30);
    pathRollAngleShapeOuter.lineTo(rectRollRibbon.centerX() - 45, rectRollRibbon.bottom - 90);
    pathRollAngleShapeOuter.lineTo(rectRollRibbon.centerX() + 45, rectRollRibbon.bottom - 90);
    pathRollAngleShapeOuter.lineTo(rectRollRibbon.centerX() + 45, rectRollRibbon.bottom - 30);
    pathRollAngleShapeOuter.lineTo(rectRollRibbon.centerX() + 15, rectRollRibbon.bottom - 30);
    pathRollAngleShapeOuter.lineTo(rectRollRibbon.centerX(), rectRollRibbon.bottom);

    pathRollAngleShapeInner = new Path();
    pathRollAngleShapeInner.moveTo(rectRollRibbon.centerX(), rectRollRibbon.bottom - 3);
    pathRollAngleShapeInner.lineTo(
        rectRollRibbon.centerX() - 15 + 3, rectRollRibbon.bottom - 30 - 3);
    pathRollAngleShapeInner.lineTo(
        rectRollRibbon.centerX() - 45 + 3, rectRollRibbon.bottom - 30 - 3);
    pathRollAngleShapeInner.lineTo(
        rectRollRibbon.centerX() - 45 + 3, rectRollRibbon.bottom - 90 + 3);
    pathRollAngleShapeInner.lineTo(
        rectRollRibbon.centerX() + 45 - 3, rectRollRibbon.bottom - 90 + 3);
    pathRollAngleShapeInner.lineTo(
        rectRollRibbon.centerX() + 45 - 3, rectRollRibbon.bottom - 30 - 3);
    pathRollAngleShapeInner.lineTo(
        rectRollRibbon.centerX() + 15 - 3, rectRollRibbon.bottom - 30 - 3);
    pathRollAngleShapeInner.lineTo(rectRollRibbon.centerX(), rectRollRibbon.bottom - 3);
  }

  /**
   * The scale switches at 20 units: up to 20 the tape spans ±20 with a tick per unit and labels
   * every 5, beyond that ±45 with ticks every 5 and labels every 10.
   */
  private void drawRollRibbon(Canvas canvas) {

    mRollAngle = Math.abs(mActualRoll);
    mRollScale = mRollAngle > 20 ? 5 : 1;
    mRollMax = mRollAngle > 20 ? 45 : 20;
    mRollMod = mRollAngle > 20 ? 10 : 5;

    float mid = rectRollRibbon.width() / 2;
    // Clamped to the tape end. With an 800-pixel tape, roll 10 gives 400/20*10 = 200 pixels, and
    // roll 60 is capped at the full 400.
    mRollWidth = mid / mRollMax * (mRollAngle > mRollMax ? mRollMax : mRollAngle);

    // Zero or positive roll marks the left half and negative roll the right half. The 14-pixel red
    // bar runs from the pointer to the centre.
    if (mActualRoll >= 0) {
      canvas.drawRect(
          rectRollRibbon.centerX() - mRollWidth,
          rectRollRibbon.bottom - 20 + 3,
          rectRollRibbon.centerX(),
          rectRollRibbon.bottom - 3,
          paintRedF);
    } else {
      canvas.drawRect(
          rectRollRibbon.centerX(),
          rectRollRibbon.bottom - 20 + 3,
          rectRollRibbon.centerX() + mRollWidth,
          rectRollRibbon.bottom - 3,
          paintRedF);
    }

    float start;

    if (mActualRoll >= 0) {
      start = rectRollRibbon.centerX() - mRollWidth;
    } else {
      start = rectRollRibbon.centerX() + mRollWidth;
    }

    pathRollTriangle.reset();
    // A 20-pixel triangle whose tip rests on the tape's bottom line at the pointer position.
    pathRollTriangle.moveTo(start, rectRollRibbon.bottom);
    pathRollTriangle.lineTo(start - 10, rectRollRibbon.bottom - 20);
    pathRollTriangle.lineTo(start + 10, rectRollRibbon.bottom - 20);
    pathRollTriangle.lineTo(start, rectRollRibbon.bottom);
    pathRollTriangle.close();

    canvas.drawPath(pathRollTriangle, paintYellowF);

    canvas.drawLine(
        rectRollRibbon.left, rectRollRibbon.bottom, rectRollRibbon.right, rectRollRibbon.bottom,
        paintWhiteS5);

    // Ticks stand up from the bottom line, and both halves use the same spacing and the same
    // unsigned numbers.
    for (int i = 0; i <= mRollMax; i += mRollScale) {
      int top = i % mRollMod == 0 ? 30 : 15;

      float w = rectRollRibbon.width() / 2 / mRollMax * i;
      Paint p = i % mRollMod == 0 ? paintWhiteS5 : paintWhiteS2;

      canvas.drawLine(
          rectRollRibbon.centerX() + w,
          rectRollRibbon.bottom,
          rectRollRibbon.centerX() + w,
          rectRollRibbon.bottom - top,
          p);

      canvas.drawLine(
          rectRollRibbon.centerX() - w,
          rectRollRibbon.bottom,
          rectRollRibbon.centerX() - w,
          rectRollRibbon.bottom - top,
          p);

      // Labels sit 10 pixels above the tick top. Zero is never labelled because the readout box
      // covers the centre.
      if (i > 0) {

        if (i % mRollMod == 0) {

          canvas.drawText(
              String.valueOf(i),
              rectRollRibbon.centerX() - w,
              rectRollRibbon.bottom - top - 10,
              paintTextWhiteC30);

          canvas.drawText(
              String.valueOf(i),
              rectRollRibbon.centerX() + w,
              rectRollRibbon.bottom - top - 10,
              paintTextWhiteC30);
        }
      }
    }

    if (hasPitchRoll) {
      canvas.drawPath(pathRollAngleShapeOuter, paintYellowF);
      canvas.drawPath(pathRollAngleShapeInner, paintBlackF);

      // bottom - 85 + 25 is bottom - 60, the middle of the box body that runs from bottom - 90 to
      // bottom - 30; the metrics term then centres the glyphs on it.
      int centerY =
          (int)
              (rectRollRibbon.bottom
                  - 85
                  + 25
                  - (paintTextWhiteC50.descent() + paintTextWhiteC50.ascent()) / 2);

      canvas.drawText(
          String.valueOf(Math.round(Math.abs(mActualRoll))) + "°",
          rectRollRibbon.centerX(),
          centerY,
          paintTextWhiteC50);
    } else {
      // The cross is twice the tape height wide and centred.
      float eq = rectRollRibbon.height();
      canvas.drawLine(
          rectRollRibbon.centerX() - eq,
          rectRollRibbon.top,
          rectRollRibbon.centerX() + eq,
          rectRollRibbon.bottom,
          paintRedS5);
      canvas.drawLine(
          rectRollRibbon.centerX() - eq,
          rectRollRibbon.bottom,
          rectRollRibbon.centerX() + eq,
          rectRollRibbon.top,
          paintRedS5);
    }
  }

  /**
   * The speed tape fills the left column with the same vertical inset as the right-side tapes. Its
   * background reaches 60 pixels further right, and the last 20 pixels of that hold the colour
   * bands.
   */
  private void initSpeedRibbonRect() {
    rectSpeedRibbon =
        new RectF(
            rectAreaLeft.left,
            rectAreaLeft.top + requiredRibbonHeight + 25,
            rectAreaLeft.right,
            rectAreaLeft.bottom - requiredRibbonHeight - 25);

    rectSpeedRibbonRect = new RectF(rectSpeedRibbon);
    rectSpeedRibbonRect.right = rectSpeedRibbonRect.right + 60;
    rectSpeedRibbonRect.top = rectSpeedRibbonRect.top - 20;
    rectSpeedRibbonRect.bottom = rectSpeedRibbonRect.bottom + 20;

    rectSpeedTextOuter =
        new RectF(
            rectSpeedRibbon.left,
            rectSpeedRibbon.top - 10 - requiredRibbonHeight + 20,
            rectSpeedRibbon.left + 200,
            rectSpeedRibbon.top - 10);
    rectSpeedTextInner =
        new RectF(
            rectSpeedTextOuter.left + 3,
            rectSpeedTextOuter.top + 3,
            rectSpeedTextOuter.right - 3,
            rectSpeedTextOuter.bottom - 3);

    // An 80-pixel-tall readout whose 30-pixel pointer tips at 20 pixels inside the background's
    // right edge, the line where ticks start, followed by the 3-pixel inset copy for the border.
    pathSpeedBoxOuter = new Path();
    pathSpeedBoxOuter.moveTo(
        rectSpeedRibbonRect.right - 20, rectSpeedRibbonRect.centerY());
    pathSpeedBoxOuter.lineTo(
        rectSpeedRibbonRect.right - 20 - 30, rectSpeedRibbonRect.centerY() - 15);
    pathSpeedBoxOuter.lineTo(
        rectSpeedRibbonRect.right - 20 - 30, rectSpeedRibbonRect.centerY() - 40);
    pathSpeedBoxOuter.lineTo(rectSpeedRibbonRect.left, rectSpeedRibbonRect.centerY() - 40);
    pathSpeedBoxOuter.lineTo(rectSpeedRibbonRect.left, rectSpeedRibbonRect.centerY() + 40);
    pathSpeedBoxOuter.lineTo(
        rectSpeedRibbonRect.right - 20 - 30, rectSpeedRibbonRect.centerY() + 40);
    pathSpeedBoxOuter.lineTo(
        rectSpeedRibbonRect.right - 20 - 30, rectSpeedRibbonRect.centerY() + 15);
    pathSpeedBoxOuter.lineTo(
        rectSpeedRibbonRect.right - 20, rectSpeedRibbonRect.centerY());
    pathSpeedBoxOuter.close();
    pathSpeedBoxInner = new Path();
    pathSpeedBoxInner.moveTo(
        rectSpeedRibbonRect.right - 20 - 3, rectSpeedRibbonRect.centerY());
    pathSpeedBoxInner.lineTo(
        rectSpeedRibbonRect.right - 20 - 30 - 3, rectSpeedRibbonRect.centerY() - 15 + 3);
    pathSpeedBoxInner.lineTo(
        rectSpeedRibbonRect.right - 20 - 30 - 3, rectSpeedRibbonRect.centerY() - 40 + 3);
    pathSpeedBoxInner.lineTo(rectSpeedRibbonRect.left + 3, rectSpeedRibbonRect.centerY() - 40 + 3);
    pathSpeedBoxInner.lineTo(rectSpeedRibbonRect.left + 3, rectSpeedRibbonRect.centerY() + 40 - 3);
    pathSpeedBoxInner.lineTo(
        rectSpeedRibbonRect.right - 20 - 30 - 3, rectSpeedRibbonRect.centerY() + 40 - 3);
    pathSpeedBoxInner.lineTo(
        rectSpeedRibbonRect.right - 20 - 30 - 3, rectSpeedRibbonRect.centerY() + 15 - 3);
    pathSpeedBoxInner.lineTo(
        rectSpeedRibbonRect.right - 20 - 3, rectSpeedRibbonRect.centerY());
    pathSpeedBoxInner.close();
  }

  /**
   * Half the tape spans 45 speed units, with ticks every 5 and labels every 10.
   */
  private void drawSpeedRibbon(Canvas canvas) {

    canvas.drawRoundRect(rectSpeedRibbonRect, 10, 10, paintBlackFT);

    if (!hasSpeed) {
      mSpeed = 0;
    }

    // With a tape 900 pixels tall the scale is 10 pixels per unit. Speed 87 gives cSpeed 7, so the
    // 80 tick lies 70 pixels below centre and 90 lies 30 above it.
    float cSpeed = mSpeed % 10;

    float startY =
        rectSpeedRibbon.centerY()
            + ((rectSpeedRibbon.height() / 2) / 45 * cSpeed);

    // The colour bands are drawn before the ticks so the ticks appear over them. Until
    // updateSpeedSettings supplies an aircraft, the tape has no bands.
    drawSpeedRibbonColors(canvas);

    // Steps run to 55 because startY can sit almost 10 units below centre, so ticks up to 55 units
    // above the base can still be on the tape.
    for (int i = 0; i <= 55; i += 5) {
      // With steps of 5, i % 2 == 0 picks the multiples of ten, which get the long 30-pixel tick
      // and a label.
      int width = i % 2 == 0 ? 30 : 15;

      float h = (rectSpeedRibbon.height() / 2) / 45 * i;
      Paint p = i % 2 == 0 ? paintWhiteS5 : paintWhiteS2;

      double t = (mSpeed - cSpeed) + i;
      double b = (mSpeed - cSpeed) - i;

      // Unlike the altitude tape, these bounds include the edges, and ticks down to 0 itself are
      // drawn.
      boolean topBool = startY - h >= rectSpeedRibbon.top;
      boolean bottomBool = startY + h <= rectSpeedRibbon.bottom;

      if (topBool) {
        canvas.drawLine(
            rectSpeedRibbonRect.right - 20,
            startY - h,
            rectSpeedRibbonRect.right - 20 - width,
            startY - h,
            p);
      }

      if (b >= 0 && bottomBool) {
        canvas.drawLine(
            rectSpeedRibbonRect.right - 20,
            startY + h,
            rectSpeedRibbonRect.right - 20 - width,
            startY + h,
            p);
      }

      if (i % 2 == 0) {

        float textYL =
            (startY - h) - (paintTextWhiteR50.descent() + paintTextWhiteR50.ascent()) / 2;

        if (topBool) {
          // Labels are right-aligned, ending 10 pixels left of the tick.
          canvas.drawText(String.valueOf(Math.round(t)), rectSpeedRibbonRect.right - 20 - width - 10,
              textYL, paintTextWhiteR50);
        }

        if (b >= 0 && bottomBool) {
          textYL =
              (startY + h) - (paintTextWhiteR50.descent() + paintTextWhiteR50.ascent()) / 2;
          canvas.drawText(String.valueOf(Math.round(b)), rectSpeedRibbonRect.right - 20 - width - 10,
              textYL, paintTextWhiteR50);
        }
      }
    }

    if (hasSpeed) {
      canvas.drawPath(pathSpeedBoxOuter, paintWhiteF);
      canvas.drawPath(pathSpeedBoxInner, paintBlackF);

      String text = String.valueOf(Math.round(mSpeed));
      // Baseline half the text height below a point 15 pixels above the background centre.
      float centerY =
          rectSpeedRibbonRect.centerY()
              - 15
              + (paintTextWhiteC70.descent() - paintTextWhiteC70.ascent()) / 2;
      // The readout body runs from the background's left edge to 50 pixels short of its right
      // edge, so its centre is about 25 pixels left of the background centre.
      canvas.drawText(text, rectSpeedRibbonRect.centerX() - 24, centerY, paintTextWhiteC70);
    } else {
      canvas.drawLine(
          rectSpeedRibbonRect.left,
          rectSpeedRibbonRect.top,
          rectSpeedRibbonRect.right,
          rectSpeedRibbonRect.bottom,
          paintRedS5);
      canvas.drawLine(
          rectSpeedRibbonRect.left,
          rectSpeedRibbonRect.bottom,
          rectSpeedRibbonRect.right,
          rectSpeedRibbonRect.top,
          paintRedS5);
    }
  }

  /**
   * Each band is placed relative to the current speed, so the bands scroll with the ticks. The
   * white band is drawn last and lies over any band it overlaps.
   */
  private void drawSpeedRibbonColors(Canvas canvas) {
    if (mSpeedSettings == null) return;
    drawSpeedRibbonColor(
        canvas,
        mSpeedSettings.getFieldSpeedVs1VnoL(),
        mSpeedSettings.getFieldSpeedVs1VnoU(),
        paintGreenF);

    drawSpeedRibbonColor(
        canvas,
        mSpeedSettings.getFieldSpeedVnoVneL(),
        mSpeedSettings.getFieldSpeedVnoVneU(),
        paintYellowF);

    // The red band has no stored top. Adding 1000 only needs to reach beyond the clamp in
    // drawSpeedRibbonColor, which limits it to the tape end.
    drawSpeedRibbonColor(
        canvas,
        mSpeedSettings.getFieldSpeedVneAbove(),
        mSpeedSettings.getFieldSpeedVneAbove() + 1000,
        paintRedF);

    // Passing true starts this band 10 pixels further right, so it is 10 pixels wide instead of
    // 20.
    drawSpeedRibbonColor(
        canvas,
        mSpeedSettings.getFieldSpeedVsoVfeL(),
        mSpeedSettings.getFieldSpeedVsoVfeU(),
        paintWhiteF,
        true);
  }

  private void drawSpeedRibbonColor(Canvas canvas, int lowerSpeed, int upperSpeed, Paint p) {
    drawSpeedRibbonColor(canvas, lowerSpeed, upperSpeed, p, false);
  }

  /**
   * Both limits are taken relative to the current speed and clamped to the ±45 units that half the
   * tape shows. At 10 pixels per unit with speed 87, a band from 50 to 100 gives -37 and 13 and is
   * drawn from 370 pixels below centre to 130 above it.
   */
  private void drawSpeedRibbonColor(Canvas canvas, int lowerSpeed, int upperSpeed, Paint p, boolean left) {
    float lower = lowerSpeed - mSpeed;
    float upper = upperSpeed - mSpeed;
    if (lower > 45) {
      lower = 45;
    }
    if (lower < -45) {
      lower = -45;
    }
    if (upper > 45) {
      upper = 45;
    }
    if (upper < -45) {
      upper = -45;
    }
    float lowerY = rectSpeedRibbon.height() / 2 / 45 * lower;
    float upperY = rectSpeedRibbon.height() / 2 / 45 * upper;
    // The band fills the strip between the tick line and the background's right edge. It is
    // measured from the tape centre rather than startY because the offsets above already include
    // the current speed.
    canvas.drawRect(
        rectSpeedRibbonRect.right - 20 + (left ? 10 : 0),
        rectSpeedRibbon.centerY() - lowerY,
        rectSpeedRibbonRect.right,
        rectSpeedRibbon.centerY() - upperY,
        p);
  }

  /**
   * A 200-pixel box at the right end of the bottom band, leaving its top 20 pixels clear, with a
   * 3-pixel inset for the border.
   */
  private void initTemperatureRect() {
    rectTemperatureOuter =
        new RectF(
            rectAreaBottom.right - 200,
            rectAreaBottom.top + 20,
            rectAreaBottom.right,
            rectAreaBottom.bottom);

    rectTemperatureInner =
        new RectF(
            rectTemperatureOuter.left + 3,
            rectTemperatureOuter.top + 3,
            rectTemperatureOuter.right - 3,
            rectTemperatureOuter.bottom - 3);
  }

  private void drawTemperatureBox(Canvas canvas) {
    canvas.drawRoundRect(rectTemperatureOuter, 10, 10, paintYellowF);
    canvas.drawRoundRect(rectTemperatureInner, 10, 10, paintBlackF);

    // Uses the default locale, so the decimal separator follows the device. The unit string has no
    // setter in this class.
    String text = String.format("%.1f", mTemperature) + " " + mTemperatureUnit;
    int centerY =
        (int)
            (rectTemperatureInner.centerY()
                - (paintTextWhiteC50.descent() + paintTextWhiteC50.ascent()) / 2);
    canvas.drawText(text, rectTemperatureInner.centerX(), centerY, paintTextWhiteC50);

    // Unlike the other values, the temperature is not zeroed. The last value stays printed and the
    // cross is drawn over it.
    if (!hasTemperature) {
      float eq = rectTemperatureInner.height();
      canvas.drawLine(
          rectTemperatureInner.centerX() - eq,
          rectTemperatureInner.top,
          rectTemperatureInner.centerX() + eq,
          rectTemperatureInner.bottom,
          paintRedS5);
      canvas.drawLine(
          rectTemperatureInner.centerX() - eq,
          rectTemperatureInner.bottom,
          rectTemperatureInner.centerX() + eq,
          rectTemperatureInner.top,
          paintRedS5);
    }
  }

  /**
   * A 60-pixel square centred at the bottom middle, 15 pixels above the canvas bottom, that sets
   * the ball size and rest position.
   */
  private void initSkipRect() {
    rectSkip =
        new RectF(
            rectAreaBottom.centerX() - 30,
            rectAreaBottom.bottom - 75,
            rectAreaBottom.centerX() + 30,
            rectAreaBottom.bottom - 15);
    // A diagonal gradient across the square. Repeating the first and last colours holds them flat
    // over the first 30% and the last 40%.
    shaderSkip =
        new LinearGradient(
            rectSkip.left,
            rectSkip.top,
            rectSkip.right,
            rectSkip.bottom,
            new int[]{
                mContext.getResources().getColor(R.color.skip_ball_pattern_start),
                mContext.getResources().getColor(R.color.skip_ball_pattern_start),
                mContext.getResources().getColor(R.color.skip_ball_pattern_middle),
                mContext.getResources().getColor(R.color.skip_ball_pattern_end),
                mContext.getResources().getColor(R.color.skip_ball_pattern_end),
            },
            new float[]{0f, 0.3f, 0.4f, 0.6f, 1f},
            Shader.TileMode.CLAMP);
    paintSkip = new Paint();
    paintSkip.setShader(shaderSkip);
  }

  /**
   * The zero written when hasSkip is false stays in mSkip until updateSkip is called again.
   */
  private void drawSkidBall(Canvas canvas) {

    if (!hasSkip) {
      mSkip = 0;
    }

    // Only x moves: mSkip 1.5 shifts the ball 15 pixels right. The gradient stays fixed at the
    // rest square, so a moved ball shows a different part of it.
    canvas.drawCircle(
        rectSkip.centerX() + (mSkip * 10),
        rectSkip.centerY(),
        rectSkip.width() / 2,
        paintSkip);
    canvas.drawCircle(
        rectSkip.centerX() + (mSkip * 10),
        rectSkip.centerY(),
        rectSkip.width() / 2,
        paintRedS2);
    // Two fixed guide bars 5 pixels outside the rest square mark the centred position.
    canvas.drawLine(
        rectSkip.left - 5, rectSkip.top, rectSkip.left - 5, rectSkip.bottom, paintWhiteS5);
    canvas.drawLine(
        rectSkip.right + 5, rectSkip.top, rectSkip.right + 5, rectSkip.bottom, paintWhiteS5);

    if (!hasSkip) {
      canvas.drawLine(
          rectSkip.left - 10,
          rectSkip.top - 10,
          rectSkip.right + 10,
          rectSkip.bottom + 10,
          paintRedS5);
      canvas.drawLine(
          rectSkip.left - 10,
          rectSkip.bottom + 10,
          rectSkip.right + 10,
          rectSkip.top - 10,
          paintRedS5);
    } else {
      // At 0 no value is printed; otherwise the absolute value with one decimal appears 30 pixels
      // above the square.
      if (mSkip != 0) {
        String v = String.format("%.1f", Math.abs(mSkip));
        canvas.drawText(v, rectSkip.centerX(), rectSkip.top - 30, paintTextRedC30);
      }
    }
  }

  /**
   * 200 pixels wide at the left, reaching from one band height above the bottom band to 20 pixels
   * into it.
   */
  private void initQNHRect() {
    rectQNH = new RectF(
        rectAreaBottom.left,
        rectAreaBottom.top - requiredRibbonHeight,
        rectAreaBottom.left + 200,
        rectAreaBottom.top + 20
    );
    rectQNHOuter = new RectF(rectQNH);
    rectQNHInner = new RectF(
        rectQNHOuter.left + 3,
        rectQNHOuter.top + 3,
        rectQNHOuter.right - 3,
        rectQNHOuter.bottom - 3
    );
  }

  private void drawQNH(Canvas canvas) {
    canvas.drawRoundRect(rectQNHOuter, 10, 10, paintYellowF);
    canvas.drawRoundRect(rectQNHInner, 10, 10, paintBlackF);

    // The size-30 left and centred paints share the same metrics, so measuring with one and
    // drawing with the other still places the baseline about one text height below the inner top.
    canvas.drawText(
        mQNHUnit,
        rectQNHInner.centerX(),
        (rectQNHInner.top + 3) - paintTextWhiteL30.ascent() - paintTextWhiteL30.descent(),
        paintTextWhiteC30
    );
    // Formatted with the default locale, as in the temperature box.
    canvas.drawText(
        String.format(Locale.getDefault(), "%.1f", mQNH),
        rectQNHInner.centerX(),
        rectQNHInner.centerY() - paintTextWhiteC50.ascent() - paintTextWhiteC50.descent(),
        paintTextWhiteC50
    );
  }

  /**
   * The returned object is replaced on every layout rebuild, so a reference held by a caller keeps
   * the old bounds after a size change.
   */
  public RectF getQNHRect() {
    return rectQNH;
  }

  /**
   * A 200-pixel slot at the left of the bottom band for the clock.
   */
  private void initTimeRect() {
    rectTime = new RectF(
        rectAreaBottom.left,
        rectAreaBottom.top,
        rectAreaBottom.left + 200,
        rectAreaBottom.bottom
    );
  }

  /**
   * Reads the device's local time on every frame and prints it as zero-padded HH:MM:SS, 5 pixels
   * from the slot's left edge.
   */
  private void drawTime(Canvas canvas) {
    Calendar calendar = Calendar.getInstance();
    canvas.drawText(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) +
            ":" + String.format("%02d", calendar.get(Calendar.MINUTE)) +
            ":" + String.format("%02d", calendar.get(Calendar.SECOND)),
        rectTime.left + 5,
        rectTime.centerY() - paintTextWhiteL30.ascent() - paintTextWhiteL30.descent(),
        paintTextWhiteL30);
  }

  private void drawOtherBoxes(Canvas canvas) {
  }

  /**
   * Must follow a layout build, because every draw method reads the rectangles and paths made by
   * initDrawingTools. Any exception thrown while drawing is caught below, and the rest of that
   * frame is not drawn.
   */
  public void onDraw(Canvas canvas) {

    try {

      // These zeroes persist, so without pitch/roll data the horizon stays level and both tapes
      // show zero until new rotation values arrive.
      if (!hasPitchRoll) {
        mPitch = 0;
        mActualPitch = 0;
        mRoll = 0;
        mActualRoll = 0;
      }

      // The save and restore pair confines the roll rotation to the sky, ground and pitch lines,
      // so later layers are drawn unrotated.
      canvas.save();

      canvas.rotate(mRoll, rectArcContainer.centerX(), rectArcContainer.centerY());

      drawGroundAndSky(canvas);

      canvas.restore();

      // Sky and ground lines end
      canvas.save();

      // The inner triangle turns the opposite way to the horizon, around the same pivot.
      canvas.rotate(-mRoll, rectArcContainer.centerX(), rectArcContainer.centerY());
      canvas.drawPath(pathArcTriangleUp, paintYellowF);

      canvas.restore();

      // The arc, its ticks and the wing marker are drawn after the horizon, so they stay fixed on
      // top of it.
      drawArcAndPoints(canvas);

      drawNavigationArrows(canvas);

      if (!hasPitchRoll) {
        canvas.drawLine(
            rectArc.left,
            rectArc.top,
            rectArc.right,
            rectArc.bottom,
            paintRedS5);
        canvas.drawLine(
            rectArc.left,
            rectArc.bottom,
            rectArc.right,
            rectArc.top,
            paintRedS5);
      }

      // The tapes and boxes are drawn last so they lie over the horizon and the arc.
      drawRollRibbon(canvas);
      drawPitchRibbon(canvas);
      drawAltitudeRibbon(canvas);
      drawBalanceRibbon(canvas);
      drawSpeedRibbon(canvas);
      drawTemperatureBox(canvas);
      drawSkidBall(canvas);
      drawQNH(canvas);
      drawTime(canvas);
      drawOtherBoxes(canvas);

      keepAspectRatio(canvas);

    } catch (Exception e) {
    }
  }

  /**
   * Works out the size from the two measure specs, stores it and rebuilds the whole layout.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    int mWidthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
    int mWidthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);

    int mHeightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
    int mHeightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

    int width = chooseDimension(mWidthSpecMode, mWidthSpecSize);
    int height = chooseDimension(mHeightSpecMode, mHeightSpecSize);

    canvasWidth = width;
    canvasHeight = height;

    initDrawingTools();
  }

  private void keepAspectRatio(Canvas canvas) {
  }

  /**
   * AT_MOST and EXACTLY both use the given size as is; any other mode falls back to 300 pixels.
   */
  private int chooseDimension(int mode, int size) {
    if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) {
      return size;
    } else { // (mode == MeasureSpec.UNSPECIFIED)
      return getPreferredSize();
    }
  }

  private int getPreferredSize() {
    return 300;
  }

  /**
   * Stores the new size and rebuilds every paint, rectangle and path. Values and flags keep their
   * state.
   */
  public void onSizeChanged(int newWidth, int newHeight) {
    canvasWidth = newWidth;
    canvasHeight = newHeight;
    initDrawingTools();
  }
}
