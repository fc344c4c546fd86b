/*
 * Measures child CheckableViews, packs them greedily into rows no wider than the content width,
 * and positions them row by row. onMeasure does all the work. It wraps each visible child with its
 * measured size and margins, groups the wrappers into LineWrapper rows, and assigns row and item
 * offsets. It then hands any spare row width out to item positions and re-measures every child at
 * an exact size. onLayout only reads the wrappers left by the latest onMeasure, adding padding and
 * margins, so it relies on measure having run first.
 */
package com.melreren.telechart.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link android.view.ViewGroup} that lays out its children in a flowing, linear arrangement,
 * stretching the items of each line to fill the available width.
 */
public class ListLinearLayout extends ViewGroup {

  /**
   * Both lists are rebuilt on every measure pass, and onLayout walks the rows, so their contents
   * always belong to the latest measure.
   */
  List<LineWrapper> lines = new ArrayList<>();
  List<CheckableViewWrapper> views = new ArrayList<>();

  /**
   * Scratch rectangles are reused by every Gravity.apply call, so a pass allocates no Rect
   * objects.
   */
  Rect container = new Rect();
  Rect result = new Rect();

  /**
   * Content width is the width spec's size minus horizontal padding; each row is packed against
   * this limit.
   */
  private int maxWidth;

  public ListLinearLayout(Context context) {
    super(context);
    init();
  }

  public ListLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ListLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    maxWidth = 0;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    views.clear();
    lines.clear();
    for (int i = 0; i < getChildCount(); ++i) {
      // Every child is cast to CheckableView, so any other child type throws ClassCastException
      // here. GONE children take no space and get no wrapper.
      CheckableView view = (CheckableView) getChildAt(i);
      if (view.getVisibility() == View.GONE) {
        continue;
      }
      MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
      // Children are measured against the parent's specs less padding. Margins are not subtracted
      // here but are kept on the wrapper.
      int childWidthMeasureSpec =
              getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
      int childHeightMeasureSpec =
              getChildMeasureSpec(
                      heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
      view.measure(childWidthMeasureSpec, childHeightMeasureSpec);

      CheckableViewWrapper wrapper = new CheckableViewWrapper(view);
      wrapper.width = view.getMeasuredWidth();
      wrapper.height = view.getMeasuredHeight();
      wrapper.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
      views.add(wrapper);
    }
    maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
    // One row is added before the loop, so lines is never empty, even with no visible children. An
    // item starts a new row only when isCanAdd rejects it for the current one.
    LineWrapper lineWrapper = new LineWrapper();
    lines.add(lineWrapper);
    for (int i = 0; i < views.size(); ++i) {
      CheckableViewWrapper itemWrapper = views.get(i);
      if(!lineWrapper.isCanAdd(itemWrapper, maxWidth)) {
        lineWrapper = new LineWrapper();
        lines.add(lineWrapper);
      }
      lineWrapper.addView(itemWrapper);
    }

    int linesCount = lines.size();

    // проходимся по всем итемам и вычисляем их местонахождение в блоке, пока что лемо
    int lastTopLine = 0;
    // Rows stack with no gap: each row's y is the sum of the heights above it, so rows 40 and 30
    // high get y 0 and 40. Items sit side by side at cumulative total widths, margins included.
    for(int i = 0; i < linesCount; ++i) {
      LineWrapper lastLine = lines.get(i);
      lastLine.y = lastTopLine;
      lastTopLine = lastTopLine + lastLine.height;
      int tmpX = 0;
      for(int j = 0; j < lastLine.views.size(); ++j) {
        CheckableViewWrapper itemWrapper = lastLine.views.get(j);
        itemWrapper.x = tmpX;
        tmpX += itemWrapper.getTotalWidth();
      }
    }

    // вычисляем оцениваемый размер контейнера с отступами
    int maxSumWidth = 0;
    // The widest row sets the wanted width. After the packing loop lineWrapper is the last row, so
    // its bottom edge is the total height.
    for(int i = 0; i < linesCount; ++i) {
      if(maxSumWidth < lines.get(i).width) {
        maxSumWidth = lines.get(i).width;
      }
    }
    int maxSumHeight = lineWrapper.y + lineWrapper.height;


    // вычисляем итоговое распределение рамок
    for(int i = 0; i < linesCount; ++i) {
      LineWrapper lastLine = lines.get(i);
      container.top = 0;
      container.left = 0;
      container.right = maxWidth;
      container.bottom = 0 + lastLine.height;
      // With TOP|LEFT and no clip flag, Gravity.apply places a rect of the row's own size at the
      // container's top-left, so the row keeps its offset and size.
      Gravity.apply(Gravity.TOP | Gravity.LEFT, lastLine.width, lastLine.height, container, result);

      // присваиваем линии ее новое положение
      lastLine.x += result.left;
      lastLine.y += result.top;
      lastLine.width = result.width();
      lastLine.height = result.height();

      // теперь нужно распределить элементы
      int countItemInLine = lastLine.views.size();
      if(countItemInLine > 0) {
        CheckableViewWrapper lastItem = lastLine.views.get(countItemInLine - 1);
        // Spare width is the row's width less the right edge of its last item, margins included.
        int diffToAdd = lastLine.width - (lastItem.getTotalWidth() + lastItem.x);
        int lastXPosition = 0;
        for(int j = 0; j < countItemInLine; ++j) {
          // Each item takes the remaining spare divided by the items still left, so any remainder
          // falls to later items. For example, a spare of 10 over three items gives 3, then 7/2 =
          // 3, then 4.
          CheckableViewWrapper itemWrapper = lastLine.views.get(j);
          // вычисляем сколько добавим длины (она еще и динамическая теперь)
          int additionalSize = diffToAdd / ((countItemInLine - j));
          // итоговый размер элемента с отступами
          int totalWidth = itemWrapper.getTotalWidth();
          container.top = 0;
          container.left = lastXPosition;
          container.right = lastXPosition + additionalSize + totalWidth;
          container.bottom = lastLine.height;
          Gravity.apply(Gravity.TOP | Gravity.LEFT, totalWidth, itemWrapper.getTotalHeight(), container, result);

          lastXPosition += additionalSize;
          diffToAdd -= additionalSize;

          // теперь у итема вычислили новое положение
          itemWrapper.x += result.left;
          itemWrapper.y = result.top;
          itemWrapper.width = result.width() - itemWrapper.getHorizontalMargins();
          itemWrapper.height = result.height() - itemWrapper.getVerticalMargins();
        }
      }
    }

    // теперь распределим по линиям итоговые размеры
    for(int i = 0; i < linesCount; ++i) {
      LineWrapper lastLine = lines.get(i);
      for(int j = 0; j < lastLine.views.size(); ++j) {
        CheckableViewWrapper itemWrapper = lastLine.views.get(j);
        // A second, exact measure makes each child adopt its wrapper's final width and height.
        itemWrapper.checkableView.measure(MeasureSpec.makeMeasureSpec(itemWrapper.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemWrapper.height, MeasureSpec.EXACTLY));
      }
    }
    // The wanted size is the widest row and the total row height plus padding, reconciled with the
    // parent's specs by resolveSize.
    setMeasuredDimension(
            resolveSize(getPaddingLeft() + getPaddingRight() + maxSumWidth, widthMeasureSpec),
            resolveSize(getPaddingBottom() + getPaddingTop() + maxSumHeight, heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int size = lines.size();
    for(int j = 0; j < size; ++j) {
      LineWrapper itemWrapper = lines.get(j);
      int countInWrapper = itemWrapper.views.size();
      for(int i = 0; i < countInWrapper; ++i) {
        CheckableViewWrapper view = itemWrapper.views.get(i);
        CheckableView child = view.checkableView;
        MarginLayoutParams margins = (MarginLayoutParams) child.getLayoutParams();
        // The position is padding plus row offset plus item offset plus the left or top margin;
        // right and bottom add the wrapper's width and height.
        int childLeft = getPaddingLeft() + itemWrapper.x + view.x + margins.leftMargin;
        int childTop = getPaddingTop() + itemWrapper.y + view.y + margins.topMargin;
        int childRight = getPaddingLeft() + itemWrapper.x + view.x + margins.leftMargin + view.width;
        int childBottom = getPaddingTop() + itemWrapper.y + view.y + margins.topMargin + view.height;
        child.layout(childLeft, childTop, childRight, childBottom);
      }
    }
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Only MarginLayoutParams are accepted, and the generate methods below produce them, because
    // measure and layout cast every child's params to that type.
    return p instanceof MarginLayoutParams;
  }

  @Override
  protected MarginLayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  public MarginLayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
   protected MarginLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new MarginLayoutParams(p);
  }
}
