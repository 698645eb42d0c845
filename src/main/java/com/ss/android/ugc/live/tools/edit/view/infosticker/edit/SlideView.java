/*
 * A horizontal video trimming strip: a RecyclerView of frame thumbnails, two draggable handles
 * that bound the selected range, coloured lines along the top and bottom of the selection, and a
 * draggable playback indicator. Callers set the lengths, sample time and callbacks first, then
 * call restoreState. restoreState lays out the strip, places the handles for a given start and
 * end, starts thumbnail decoding on an io thread and starts a 40 ms timer that moves the
 * indicator. Handle drags, strip scrolls and indicator drags turn pixel positions into times at
 * sampleTime per cropWidth pixels and report them through the callbacks. onDismiss stops both
 * background streams.
 */
package com.ss.android.ugc.live.tools.edit.view.infosticker.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.adapter.RecycleViewAdapter;
import com.ss.android.ugc.live.shortvideo.config.ShortVideoConfig;
import com.ss.android.ugc.live.shortvideo.manager.SSLinearLayoutManager;
import com.ss.android.vesdk.FrameProcessor;
import com.ss.android.vesdk.VideoFrameUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SlideView extends RelativeLayout
    implements View.OnTouchListener {
  /**
   * These equal the tags that initViews puts on the handles. onTouch compares against the literal
   * strings, and any tag other than "left" is handled as the right handle.
   */
  public static final String LEFT_SLIDE = "left";
  public static final String RIGHT_SLIDE = "right";

  /**
   * Values for curStatus, read by the indicator timer. LOOP follows the playback position,
   * AGAIN_NORMAL resets curTime to 0 and switches to LOOP on the next tick, and PAUSE leaves the
   * indicator still. Any other value, including the initial 0, makes each tick do nothing.
   */
  public static final int STATUS_AGAIN_NORMAL = 1;
  public static final int STATUS_LOOP = 6;
  public static final int STATUS_PAUSE = 7;
  private SSLinearLayoutManager layoutManager;
  private RecyclerView recyclerView;
  private View bgThumb;
  private ImageView leftHandle;
  private ImageView rightHandle;
  private View topLine;
  private View bottomLine;
  private RelativeLayout.LayoutParams topLineParams;
  private RelativeLayout.LayoutParams bottomLineParams;

  /**
   * handleWidth stays 0 until layoutHandles sets it during restoreState, so handle arithmetic
   * before that ignores the handle size.
   */
  private int handleWidth, thumbHeight;
  private int cutDuration;
  private int startTime;
  private int maxCutTime, minCutTime;
  /**
   * Smallest pixel gap allowed between the left handle's inner edge and the right handle. Each
   * updateCutRange call recomputes it, so it is 0 until restoreState has run.
   */
  private int minDistance;
  /**
   * Largest x the right handle may be dragged to; calcTotalWidth sets it equal to totalWidth.
   */
  private int maxX;
  private int totalWidth;
  /**
   * Running sum of the strip's horizontal scroll deltas. Adding it to a handle's on-screen x gives
   * that handle's position within the thumbnail content.
   */
  private int overallXScroll = 0;
  private int cropWidth;
  private int leftPadding;
  private String videoPath;
  private int videoLength;
  private long sampleTime;
  /**
   * layoutHandles first sets this to the full strip width. updateLines then overwrites it with the
   * selection's pixel width, which is the value the indicator drag uses to map x to time.
   */
  private int effectiveWidth;

  private float downRawX;
  private float downHandleX;

  private List<Bitmap> thumbs = new ArrayList();
  private RecycleViewAdapter adapter;
  private SlideViewCallback callback;
  private CurPositionProvider curPositionProvider;
  private SlideIndicatorCallback slideIndicatorCallback;

  private RelativeLayout thumbContainer;
  private int touchStartRawX, indicatorStartX;
  private ImageView indicatorImage;
  private int indicatorWidth;
  private RelativeLayout indicatorContainer;
  private Disposable timerDisposable;
  private Disposable thumbDisposable;
  private int curStatus;
  private float curTime;
  /**
   * volatile because getThumb and onDismiss write it on the main thread while processFrame reads
   * it on the io thread.
   */
  private volatile boolean stopProcessing;
  private Context context;

  public SlideView(Context context) {
    this(context, null);
  }

  public SlideView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    inflate(this.getContext(), R.layout.view_slide_view, this);
    initDimensions();
    initViews();
  }

  public void setMaxCutTime(int maxCutTime) {
    this.maxCutTime = maxCutTime;
  }

  public void setSampleTime(int sampleTime) {
    this.sampleTime = sampleTime;
  }

  public void setCallBack(SlideViewCallback callback) {
    this.callback = callback;
  }

  public void setSlideCurPosCallback(CurPositionProvider provider) {
    this.curPositionProvider = provider;
  }

  public void setMinCutTime(int minCutTime) {
    this.minCutTime = minCutTime;
  }

  public void setVideoLength(int videoLength) {
    this.videoLength = videoLength;
  }

  public void setVideoPath(String videoPath) {
    this.videoPath = videoPath;
  }

  /**
   * A new layout manager is built on each call, but only setupRecyclerView attaches it. Call this
   * before restoreState, or the strip keeps whatever manager it already has.
   */
  public void setRecyclerScrollEnable(final boolean enable) {
    this.layoutManager = new SSLinearLayoutManager(this.getContext()) {
      public boolean canScrollHorizontally() {
        return enable;
      }
    };
    this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
  }

  /**
   * Odd widths are rounded up to the next even number, e.g. 117 becomes 118, replacing the default
   * from initDimensions.
   */
  public void setCropWidth(int cropWidth) {
    this.cropWidth = cropWidth;
    if (this.cropWidth % 2 == 1) {
      ++this.cropWidth;
    }
  }

  public int getCutDuration() {
    return this.cutDuration;
  }

  public int getStartTime() {
    return this.startTime;
  }

  public int getOverallXScroll() {
    return this.overallXScroll;
  }

  private void initDimensions() {
    // Default crop width is the screen width minus 64dp, divided by 7.5. On a 1080 px screen at
    // density 3 this gives (1080 - 192) / 7.5 = 118.4, which truncates to 118.
    this.cropWidth = (int) (((float) UIUtils
        .getScreenWidth(this.getContext()) - UIUtils
        .dip2Px(this.getContext(), 64.0F)) / 7.5F);
    this.thumbHeight = (int) UIUtils.dip2Px(this.getContext(), 58.0F);
    if (this.cropWidth % 2 == 1) {
      ++this.cropWidth;
    }

    if (this.thumbHeight % 2 == 1) {
      ++this.thumbHeight;
    }

  }

  /**
   * The left handle is placed so its right edge sits on start, and the right handle so its left
   * edge sits on end, using x = t / videoLength * width + leftPadding. The margins use
   * effectiveWidth as it stands on entry. The setX and animated positions use totalWidth -
   * leftPadding, which is assigned just below.
   */
  private void layoutHandles(final int start, final int end) {
    int handleHeight = (int) UIUtils.dip2Px(this.getContext(), 64.0F);
    this.handleWidth = (int) UIUtils.dip2Px(this.getContext(), 16.0F);
    final LayoutParams rightParams = new LayoutParams(this.handleWidth, handleHeight);
    rightParams.topMargin = (int) UIUtils.dip2Px(this.getContext(), 16.0F);
    rightParams.addRule(ALIGN_PARENT_TOP);
    rightParams.addRule(ALIGN_PARENT_LEFT);
    rightParams.leftMargin = (int) (1.0D * (double) end / (double) this.videoLength * (double) this.effectiveWidth + (double) this.leftPadding);
    this.rightHandle.setLayoutParams(rightParams);
    final LayoutParams leftParams = new LayoutParams(this.handleWidth, handleHeight);
    leftParams.addRule(ALIGN_PARENT_TOP);
    leftParams.addRule(ALIGN_PARENT_LEFT);
    leftParams.topMargin = (int) UIUtils.dip2Px(this.getContext(), 16.0F);
    leftParams.leftMargin = (int) (1.0D * (double) start / (double) this.videoLength * (double) this.effectiveWidth + (double) this.leftPadding - (double) this.handleWidth);
    this.leftHandle.setLayoutParams(leftParams);
    LayoutParams bgParams = (LayoutParams) this.bgThumb.getLayoutParams();
    bgParams.leftMargin = this.leftPadding;
    this.bgThumb.setLayoutParams(bgParams);
    this.effectiveWidth = this.totalWidth - this.leftPadding;
    // Example: leftPadding 90, totalWidth 990, handleWidth 48, videoLength 15000, start 0 and end
    // 15000 give leftX = 0 + 90 - 48 = 42 and rightX = 900 + 90 = 990.
    final int leftX = (int) (1.0D * (double) start / (double) this.videoLength * (double) (this.totalWidth - this.leftPadding) + (double) this.leftPadding - (double) this.handleWidth);
    final int rightX = (int) (1.0D * (double) end / (double) this.videoLength * (double) (this.totalWidth - this.leftPadding) + (double) this.leftPadding);
    this.leftHandle.setX((float) leftX);
    this.rightHandle.setX((float) rightX);
    // This runs after the pending layout pass. Its arguments are evaluated while effectiveWidth
    // still holds the strip width; updateLines then replaces it with the selection width.
    this.recyclerView.post(new Runnable() {
      public void run() {
        SlideView.this.updateLines((int) (SlideView.this.leftPadding + 1.0D * (double) start / (double) SlideView.this.videoLength * (double) SlideView.this.effectiveWidth), (int) (1.0D * (double) (end - start) / (double) SlideView.this.videoLength * (double) SlideView.this.effectiveWidth));
        SlideView.this.leftHandle.animate().x(leftX).y((int) UIUtils.dip2Px(context, 16.0F)).start();
        SlideView.this.rightHandle.animate().x(rightX).y((int) UIUtils.dip2Px(context, 16.0F)).start();
      }
    });
  }

  /**
   * The strip width is leftPadding plus one cropWidth per whole sample, plus a fraction of a
   * cropWidth for any remainder. Example: videoLength 10500, sampleTime 1000, cropWidth 118,
   * leftPadding 90 gives 10 * 118 + 90 + 0.5 * 118 = 1329. sampleTime must be non-zero, because
   * the long modulo throws ArithmeticException on 0.
   */
  private void calcTotalWidth() {
    int thumbCount = (int) (this.videoLength / this.sampleTime);
    Logger.e("SlideView", "INIT THUMB COUNT: " + thumbCount);
    if (this.videoLength % this.sampleTime == 0L) {
      this.totalWidth = this.leftPadding + thumbCount * this.cropWidth;
    } else {
      int remainder = (int) (this.videoLength % this.sampleTime);
      double fullWidth = thumbCount * this.cropWidth + this.leftPadding;
      this.totalWidth = (int) (remainder * 1.0D / this.sampleTime * this.cropWidth + fullWidth);
    }

    // Example: a 1080 px screen caps 1329 to 1080 - 90 = 990, so long videos are squeezed to the
    // screen and handles can never go past it.
    if (this.totalWidth > UIUtils.getScreenWidth(this.getContext()) - this.leftPadding) {
      this.totalWidth = UIUtils.getScreenWidth(this.getContext()) - this.leftPadding;
    }

    this.maxX = this.totalWidth;
  }

  private void setupRecyclerView() {
    // leftPadding is set here, so calcTotalWidth and layoutHandles must run after this method, as
    // restoreState orders them.
    LayoutParams params = (LayoutParams) this.recyclerView.getLayoutParams();
    params.width = UIUtils.getScreenWidth(this.getContext());
    this.leftPadding = (int) (1.0D * UIUtils
        .getScreenWidth(this.getContext()) / 12.0D);
    params.leftMargin = 0;
    params.height = this.thumbHeight;
    this.recyclerView.setLayoutParams(params);
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.adapter = new RecycleViewAdapter(this.getContext(), this.thumbs, this.cropWidth, this.thumbHeight, this.videoLength, this.leftPadding);
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        if (dx != 0) {
          overallXScroll += dx;
          int curStartTime = calcCurrentStartTime();
          if (callback != null) {
            callback.onRecyclerScrolling(curStartTime);
          }

        }
      }

      public void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        // 0 is RecyclerView.SCROLL_STATE_IDLE, so the range is recomputed and reported once when a
        // fling or drag settles, not on every frame.
        if (newState == 0) {
          updateCutRange();
          if (callback != null) {
            callback.onRecyclerEnd();
          }
        }

      }
    });
  }

  /**
   * Converts the left handle's inner edge to a time. offset is that edge's content x minus
   * leftPadding, clamped at 0, then scaled by sampleTime / cropWidth. Example: scroll 236, handle
   * x 42, handleWidth 48, leftPadding 90 gives offset 236, and 236 * 1000 / 118 = 2000.
   */
  private int calcCurrentStartTime() {
    int offset = (int) (this.overallXScroll + this.leftHandle.getX() + this.handleWidth - this.leftPadding);
    if (offset < 0) {
      offset = 0;
    }

    return (int) (offset * this.sampleTime / this.cropWidth);
  }

  /**
   * The top line is 16dp down, matching the handles' top margin, and 3dp tall. The bottom line
   * therefore starts at 16 + 3 = 19dp plus thumbHeight, just under the thumbnails. Storing width
   * into effectiveWidth makes it the current selection width.
   */
  private void updateLines(int leftMargin, int width) {
    this.effectiveWidth = width;
    this.topLineParams.width = width;
    this.topLineParams.leftMargin = leftMargin;
    this.topLineParams.topMargin = (int) UIUtils.dip2Px(this.getContext(), 16.0F);
    this.topLine.setLayoutParams(this.topLineParams);
    this.bottomLineParams.width = width;
    this.bottomLineParams.leftMargin = leftMargin;
    this.bottomLineParams.topMargin = (int) UIUtils.dip2Px(this.getContext(), 19.0F) + this.thumbHeight;
    this.bottomLine.setLayoutParams(this.bottomLineParams);
  }

  private void getThumb() {
    this.thumbs.clear();
    this.stopProcessing = false;
    int frameCount;
    // frameCount is the ceiling of videoLength / sampleTime. Example: 10500 / 1000 gives 11 frames
    // at times 0, 1000, …, 10000.
    if (videoLength % sampleTime == 0L) {
      frameCount = (int) (videoLength / sampleTime);
    } else {
      frameCount = (int) ((videoLength / sampleTime) + 1);
    }

    final int[] frameTimes = new int[frameCount];

    int clampedTime;
    for (int index = 0; index < frameCount; ++index) {
      int frameTime = (int) (index * sampleTime);
      clampedTime = frameTime;
      if (frameTime > videoLength) {
        clampedTime = (int) videoLength;
      }
      frameTimes[index] = clampedTime;
    }

    // Frames are decoded at cropWidth × thumbHeight on an io thread and buffered without limit.
    // Each one is delivered on the main thread, appended to thumbs (the list handed to the adapter
    // in setupRecyclerView), and then the adapter is notified. The subscription is kept so that
    // onDismiss can dispose it.
    this.thumbDisposable = Flowable.create(new FlowableOnSubscribe<Bitmap>() {
      public void subscribe(final FlowableEmitter<Bitmap> emitter) throws Exception {
        VideoFrameUtils.getVideoFrames(videoPath, frameTimes, cropWidth, thumbHeight, true, new FrameProcessor() {
          // Once stopProcessing is set, this returns false and emits nothing. Otherwise it wraps
          // the frame as an ARGB_8888 bitmap and returns true.
          public boolean processFrame(ByteBuffer buffer, int width, int height, int frameIndex) {
            boolean processed = false;
            if (stopProcessing) {
              Logger.e("SlideView", "Stop ProcessFrame");
            } else {
              Logger.e("SlideView", "getFrames" + frameIndex);
              Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
              // position(0) rewinds the buffer, because copyPixelsFromBuffer copies from the
              // buffer's current position.
              bitmap.copyPixelsFromBuffer(buffer.position(0));
              emitter.onNext(bitmap);
              processed = true;
            }

            return processed;
          }
        });
      }
    },                  BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
      public void accept(@NonNull Bitmap bitmap) throws Exception {
        SlideView.this.thumbs.add(bitmap);
        SlideView.this.adapter.notifyDataSetChanged();
      }
    },                                                                                                 new Consumer<Throwable>() {
      public void accept(@NonNull Throwable throwable) throws Exception {
        throwable.printStackTrace();
      }
    });
  }

  /**
   * Recomputes minDistance, the selected duration and the start time from the handle positions.
   * When maxCutTime reaches the recording limit, the pixel span is the screen minus padding on
   * both sides; otherwise it is the strip width. Example: span 900, minCutTime 3000, maxCutTime
   * 15000 gives minDistance 180.
   */
  private void updateCutRange() {
    int totalDistance;
    if (maxCutTime >= ShortVideoConfig.MAX_RECORDING_TIME) {
      totalDistance = UIUtils.getScreenWidth(context) - leftPadding * 2;
    } else {
      totalDistance = totalWidth - leftPadding;
    }

    minDistance = (int) (totalDistance * 1.0F * minCutTime / maxCutTime);

    Logger.e("SlideView", "totalDistance: " + totalDistance);
    // Duration is maxCutTime scaled by the handle gap over the span, then clamped to [minCutTime,
    // videoLength]. Example: gap 450 of 900 with maxCutTime 15000 gives 7500.
    long duration = (int) (1.0D * maxCutTime * (this.rightHandle.getX() - this.leftHandle.getX() - this.handleWidth) / totalDistance);
    int curStartTime = this.calcCurrentStartTime();
    if (duration < minCutTime) {
      duration = minCutTime;
    }

    if (duration > videoLength) {
      duration = videoLength;
    }

    Logger.e("SlideView", "cut duration: " + duration);
    Logger.e("SlideView", "startTime: " + curStartTime);
    // onSelectDuration fires before startTime is stored, so getStartTime called inside that
    // callback still returns the previous start.
    this.cutDuration = (int) duration;
    if (this.callback != null) {
      this.callback.onSelectDuration(this.cutDuration);
    }

    this.startTime = curStartTime;
  }

  /**
   * Handles, lines and the indicator are created in code and added after the inflated children, so
   * they draw above the thumbnail strip. The line params start at zero width until updateLines
   * sizes them.
   */
  private void initViews() {
    this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
    this.bgThumb = this.findViewById(R.id.bg_thumb);
    this.thumbContainer = (RelativeLayout) this.findViewById(R.id.rl_thumb_container);
    this.bgThumb.setAlpha(0.16F);

    this.rightHandle = new ImageView(this.getContext());
    this.leftHandle = new ImageView(this.getContext());
    this.topLine = new View(context);
    this.bottomLine = new View(context);
    this.topLine.setBackgroundColor(getResources().getColor(R.color.short_video_ss8));
    this.bottomLine.setBackgroundColor(getResources().getColor(R.color.short_video_ss8));
    this.leftHandle.setScaleType(ImageView.ScaleType.FIT_XY);
    this.leftHandle.setImageResource(R.drawable.btn_cutvideo_left);
    this.rightHandle.setScaleType(ImageView.ScaleType.FIT_XY);
    this.rightHandle.setImageResource(R.drawable.btn_cutvideo_right);
    this.rightHandle.setOnTouchListener(this);
    this.rightHandle.setTag("right");
    this.leftHandle.setOnTouchListener(this);
    this.leftHandle.setTag("left");
    indicatorImage = new ImageView(context);
    indicatorContainer = new RelativeLayout(context);
    indicatorWidth = (int) UIUtils
        .dip2Px(context, 8.0F);

    this.addView(this.rightHandle);
    this.addView(this.leftHandle);
    this.addView(this.topLine);
    this.addView(this.bottomLine);
    indicatorContainer.addView(indicatorImage);
    this.addView(indicatorContainer);
    this.topLineParams = new LayoutParams(0, (int) UIUtils.dip2Px(this.getContext(), 3.0F));
    this.topLineParams.addRule(ALIGN_PARENT_TOP);
    this.topLineParams.addRule(ALIGN_PARENT_LEFT);
    this.bottomLineParams = new LayoutParams(0, (int) UIUtils.dip2Px(this.getContext(), 3.0F));
    this.bottomLineParams.addRule(ALIGN_PARENT_TOP);
    this.bottomLineParams.addRule(ALIGN_PARENT_LEFT);
  }

  /**
   * Drives both handles. DOWN records the finger and handle x, MOVE drags the handle and
   * recomputes the range, and UP recomputes it and reports the final start and end. Views without
   * a tag are not consumed.
   */
  public boolean onTouch(View view, MotionEvent event) {
    // Stops ancestors such as a scrolling parent from taking over the gesture mid-drag.
    view.getParent().requestDisallowInterceptTouchEvent(true);
    boolean handled;
    if (view.getTag() == null) {
      handled = false;
    } else {
      String tag = (String) view.getTag();
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          this.downRawX = event.getRawX();
          if (tag.equals("left")) {
            this.downHandleX = this.leftHandle.getX();
            if (this.callback != null) {
              this.callback.onControlLeftSlideDown();
            }
          } else {
            this.downHandleX = this.rightHandle.getX();
            if (this.callback != null) {
              this.callback.onControlRightSlideDown();
            }
          }
          break;
        case MotionEvent.ACTION_UP:
          this.updateCutRange();
          if (tag.equals("left")) {
            if (this.callback != null) {
              this.callback.onControlLeftSlideUp(startTime, startTime + cutDuration);
            }
          } else if (this.callback != null) {
            this.callback.onControlRightSlideUp(startTime, cutDuration + startTime);
          }
          break;
        case MotionEvent.ACTION_MOVE:
          if (tag.equals("left")) {
            this.moveLeftHandle(event.getRawX());
            int curStartTime = this.calcCurrentStartTime();
            if (this.callback != null) {
              this.callback.onControlLeftSlideMove(curStartTime);
            }
          } else {
            // The right-handle move reports startTime + cutDuration before updateCutRange runs, so
            // the value comes from the previous MOVE. The left branch computes its start time
            // fresh.
            this.moveRightHandle(event.getRawX());
            if (this.callback != null) {
              this.callback.onControlRightSlideMove(cutDuration + startTime);
            }
          }

          this.updateCutRange();
          break;
        default:
          break;
      }

      handled = true;
    }

    return handled;
  }

  /**
   * The new x is the handle's x at DOWN plus the finger's travel, capped at maxX and then pushed
   * right to keep minDistance. Example: left handle x 42, handleWidth 48, minDistance 180 means
   * the right handle cannot go below 270.
   */
  private void moveRightHandle(float rawX) {
    float targetX = rawX - this.downRawX + this.downHandleX;
    if (targetX > (float) this.maxX) {
      targetX = (float) this.maxX;
    }

    if (targetX - this.leftHandle.getX() - (float) this.handleWidth < (float) this.minDistance) {
      targetX = (float) this.minDistance + (float) this.handleWidth + this.leftHandle.getX();
    }

    this.rightHandle.animate().x(targetX).y(this.rightHandle.getY()).setDuration(0L).start();
    // The line width gets 1dp extra so the lines reach under the right handle's edge.
    this.updateLines((int) this.leftHandle.getX() + this.handleWidth, (int) (targetX - this.leftHandle.getX() - (float) this.handleWidth + UIUtils.dip2Px(this.getContext(), 1.0F)));
  }

  /**
   * The minimum-gap clamp runs first and the padding clamp last. If both conflict, the handle
   * stops at leftPadding - handleWidth and the gap may fall below minDistance.
   */
  private void moveLeftHandle(float rawX) {
    float targetX = rawX - this.downRawX + this.downHandleX;
    if (this.rightHandle.getX() - targetX - (float) this.handleWidth < (float) this.minDistance) {
      targetX = this.rightHandle.getX() - (float) this.handleWidth - (float) this.minDistance;
    }

    if (targetX < (float) this.leftPadding - (float) this.handleWidth) {
      targetX = (float) this.leftPadding - (float) this.handleWidth;
    }

    this.leftHandle.animate().x(targetX).y(this.leftHandle.getY()).setDuration(0L).start();
    this.updateLines((int) targetX + this.handleWidth, (int) (this.rightHandle.getX() - targetX - (float) this.handleWidth + UIUtils.dip2Px(this.getContext(), 1.0F)));
  }

  /**
   * All setters (sampleTime, videoLength, cropWidth, cut times, path, scroll mode) must be called
   * first. The order matters: setupRecyclerView creates the adapter and leftPadding,
   * calcTotalWidth needs leftPadding, and layoutHandles needs totalWidth. updateCutRange then
   * needs handleWidth from layoutHandles.
   */
  public void restoreState(int start, int end) {
    this.setupRecyclerView();
    this.adapter.setSampleTime(sampleTime);
    this.calcTotalWidth();
    this.layoutHandles(start, end);
    this.initIndicator();
    this.getThumb();
    this.updateCutRange();
    this.startIndicatorTimer();
  }

  public void setSlideIndicatorCallback(SlideIndicatorCallback callback) {
    this.slideIndicatorCallback = callback;
  }

  /**
   * The indicator container is 24dp × 70dp at leftPadding. Its x is reset after layout, and
   * dragging it reports a time through slideIndicatorCallback.
   */
  private void initIndicator() {
    LayoutParams containerParams = new LayoutParams((int) UIUtils
        .dip2Px(context, 24.0F),
        (int) UIUtils.dip2Px(context, 70.0F));
    containerParams.leftMargin = leftPadding;
    containerParams.topMargin = (int) UIUtils.dip2Px(context, 14.0F);
    indicatorContainer.setLayoutParams(containerParams);
    indicatorContainer.post(new Runnable() {
      @Override
      public void run() {
        setIndicatorToStart();
      }
    });
    indicatorImage.setBackgroundResource(R.drawable.bg_speffect_cursor);
    LayoutParams imageParams = new LayoutParams(indicatorWidth,
        (int) UIUtils.dip2Px(context, 70.0F));
    indicatorImage.setLayoutParams(imageParams);
    this.indicatorContainer.setOnTouchListener(new OnTouchListener() {
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            touchStartRawX = (int) event.getRawX();
            indicatorStartX = (int) indicatorContainer.getX();
            Logger.e("SlideView", "moveX: " + indicatorStartX);
            if (slideIndicatorCallback != null) {
              slideIndicatorCallback.onDown();
            }
            break;
          case MotionEvent.ACTION_UP:
            Logger.e("SlideView", "mCurTime : " + curTime);
            if (slideIndicatorCallback != null) {
              slideIndicatorCallback.onUp(curTime);
            }
            break;
          case MotionEvent.ACTION_MOVE:
            // keep the indicator between the left padding and the end of the thumbs
            float moveX = Math.max(Math.min(event.getRawX() - touchStartRawX + indicatorStartX, totalWidth), leftPadding);
            // Maps x within the selection to a time. Example: handle inner edge at 90, moveX 540,
            // effectiveWidth 900, cutDuration 15000, startTime 0 gives 450 / 900 * 15000 = 7500.
            curTime = (moveX - leftHandle.getX() - handleWidth) / effectiveWidth * cutDuration + startTime;
            indicatorContainer.animate().x(moveX).setDuration(0L).start();
            Logger.e("SlideView", "moveX: " + moveX);
            if (slideIndicatorCallback != null) {
              slideIndicatorCallback.onMove(curTime);
            }
            break;
          default:
            break;
        }

        return true;
      }
    });
  }

  /**
   * Ticks start immediately, then every 40 ms (25 per second), and are handled on the main thread
   * according to curStatus. The disposable is kept for onDismiss.
   */
  private void startIndicatorTimer() {
    this.timerDisposable = Flowable.interval(0L, 40L, TimeUnit.MILLISECONDS)
        .onBackpressureBuffer().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Long>() {

          @Override
          public void accept(@NonNull Long aLong) throws Exception {
            switch (curStatus) {
              case STATUS_LOOP:
                if(curPositionProvider != null) {
                  curTime = curPositionProvider.getCurPosition();
                }
                Logger.e("SlideView", "mCurTime : " + curTime);
                if (curTime < videoLength) {
                  // Unlike the drag mapping, this maps over the whole strip. Example: curTime 7500
                  // of 15000 with totalWidth 990 and leftPadding 90 gives 0.5 * 900 + 90 = 540.
                  int posX = (int) ((1.0D * (double) curTime / videoLength) * (totalWidth - leftPadding) + leftPadding);
                  indicatorContainer.animate().x(posX).setDuration(0L).start();
                } else {
                  Logger.e("SlideView", "StartTime: " + startTime + "Duration: "
                      + cutDuration);
                  // When playback reaches the end, the indicator snaps back to the start. The next
                  // tick then sets curTime to 0 and resumes LOOP.
                  curStatus = STATUS_AGAIN_NORMAL;
                  setIndicatorToStart();
                }
                break;
              case STATUS_AGAIN_NORMAL:
                curTime = 0f;
                curStatus = STATUS_LOOP;
                break;
              case STATUS_PAUSE:
                Logger.e("SlideView", "Pause");
                break;
              default:
                break;
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(@NonNull Throwable throwable)
              throws Exception {
            throwable.printStackTrace();
          }
        });
  }

  public void setIndicatorToStart() {
    float startX = (float) leftPadding;
    indicatorContainer.animate().x(startX).setDuration(0L).start();
  }

  /**
   * Puts the indicator on the left handle's inner edge, the start of the selection.
   */
  public void setIndicatorToLeft() {
    float leftX = leftHandle.getX() + handleWidth;
    indicatorContainer.animate().x(leftX).setDuration(0L).start();
  }

  /**
   * Puts the indicator on the right handle's left edge, the end of the selection.
   */
  public void setIndicatorToEnd() {
    indicatorContainer.animate().x(rightHandle.getX()).setDuration(0L).start();
  }

  public void setCurStatus(int status) {
    this.curStatus = status;
  }

  /**
   * The timer is disposed first. The flag is then set, so any decode callbacks still running on
   * the io thread stop creating bitmaps, and finally the thumbnail subscription is disposed.
   */
  public void onDismiss() {
    if (this.timerDisposable != null && !this.timerDisposable.isDisposed()) {
      this.timerDisposable.dispose();
    }
    this.stopProcessing = true;
    if (this.thumbDisposable != null && !this.thumbDisposable.isDisposed()) {
      this.thumbDisposable.dispose();
    }
  }

  /**
   * onUp and onMove receive curTime as computed by the indicator drag; onUp gets the value from
   * the last MOVE.
   */
  public interface SlideIndicatorCallback {
    void onDown();

    void onUp(float time);

    void onMove(float time);
  }

  /**
   * Polled on every timer tick while curStatus is LOOP. The result is compared with videoLength,
   * so it must use the same time unit.
   */
  public interface CurPositionProvider {
    int getCurPosition();
  }
}
