package com.telriro.sdk.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 多界面切换管理器</br>
 * 该工具类不适用频繁切换界面，不适合做Tab界面切换</br>
 */
public class MultiViewManager {
	/**
	 * Back stack of views: the last entry is the view shown in the container, and the first entry
	 * is the home view that backToIndex returns to.
	 */
	private List<View> viewList = new ArrayList<View>();
	private ViewGroup container;

	private Animation transforAnimCurrent;
	private Animation transforAnimNext;
	private Animation backAnimPre;
	private Animation backAnimCurrent;

	/**
	 * 构建多界面切换的管理器
	 * 
	 * @param containerLayout
	 *            容器布局（一般为<code>RelativieLayout</code> ）
	 */
	public MultiViewManager(ViewGroup containerLayout) {
		container = containerLayout;
	}

	/**
	 * 设置界面切换动画，不使用时，请设置null
	 * 
	 * @param transforAnimCurrent
	 *            切换下一个界面时，当前界面的动画
	 * @param transforAnimNext
	 *            切换下一个界面是，下一界面的动画
	 * @param backAnimPre
	 *            后退时，下一个界面的动画
	 * @param backAnimCurrent
	 *            后退时，当前界面的动画
	 */
	public void setAnimation(Animation transforAnimCurrent, Animation transforAnimNext, Animation backAnimPre, Animation backAnimCurrent) {
		this.transforAnimCurrent = transforAnimCurrent;
		this.transforAnimNext = transforAnimNext;
		this.backAnimPre = backAnimPre;
		this.backAnimCurrent = backAnimCurrent;
	}

	/**
	 * 是否可回退
	 * 
	 * @return true代表可回退
	 */
	public boolean canGoBack() {
		// goBack and goBackTo pop the top entry before anything else, so callers should check this
		// before going back.
		return viewList.size() >= 2;
	}

	/**
	 * 清除缓存的界面
	 */
	public void clear() {
		// This only empties the stack. The views stay in the container and release() is not called
		// on them.
		viewList.clear();
	}

	/**
	 * 显示下一界面
	 * 
	 * @param nextView
	 *            目标界面
	 */
	public void showView(View nextView) {
		showView(nextView, null, transforAnimCurrent, transforAnimNext, false);
	}

	/**
	 * 显示下一界面
	 * 
	 * @param nextView
	 *            目标界面
	 */
	public void showView(View nextView, boolean clearCache) {
		showView(nextView, null, transforAnimCurrent, transforAnimNext, clearCache);
	}

	/**
	 * 显示下一界面
	 * 
	 * @param nextView
	 *            目标界面
	 * @param newLayoutParams
	 *            新界面的布局参数
	 */
	public void showView(View nextView, ViewGroup.LayoutParams newLayoutParams) {
		showView(nextView, newLayoutParams, transforAnimCurrent, transforAnimNext, false);
	}

	/**
	 * 显示下一界面
	 * 
	 * @param nextView
	 *            目标界面
	 * @param exitAnim
	 *            当前界面退出动画
	 * @param showNextAnim
	 *            下一个界面进入动画
	 */
	public void showView(View nextView, Animation exitAnim, Animation showNextAnim) {
		showView(nextView, null, exitAnim, showNextAnim, false);
	}

	/**
	 * 显示下一视图
	 * 
	 * @param nextView
	 *            下一界面
	 * @param layoutParams
	 *            布局参数
	 * @param currentAnim
	 *            当前界面的动画
	 * @param nextAnim
	 *            下一界面的动画
	 */
	public void showView(final View nextView, ViewGroup.LayoutParams layoutParams, Animation currentAnim, Animation nextAnim, boolean clearCache) {
		if (nextView == null)
			return;

		final View currentView = getCurrentView();
		// Showing the view that is already on top does nothing, so no animation runs and onShow is
		// not called again.
		if (currentView != null && currentView == nextView) {
			return;
		}

		if(clearCache) {
			viewList.clear();
		}
		
		// A view already in the stack is moved to the top, not added twice, so each view appears
		// at most once. Example: [A,B,C] then showView(A) gives [B,C,A].
		if (viewList.contains(nextView)) {
			viewList.remove(nextView);
		}

		// 开启上一个界面的动画，并移除上一界面
		if (currentAnim != null && currentView != null) {
			// The outgoing view is not released here. It stays in the stack so goBack can restore
			// it.
			currentView.startAnimation(currentAnim);
		}
		
		viewList.add(nextView);
		container.removeAllViews();

		if (layoutParams == null) {
			container.addView(nextView);
		} else {
			container.addView(nextView, layoutParams);
		}

		if (nextAnim != null) {
			// onShow is called only when the enter animation ends, or at once when there is none.
			// This replaces any listener set earlier on the same Animation object.
			nextAnim.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {

					if (nextView instanceof MultiViewInterface) {
						((MultiViewInterface) nextView).onShow();
					}
				}
			});

			nextView.startAnimation(nextAnim);
		} else {
			if (nextView instanceof MultiViewInterface) {
				((MultiViewInterface) nextView).onShow();
			}
		}
	}

	/**
	 * 返回上一个界面
	 * 
	 * @return <code>View</code> 上一个界面
	 */
	public View goBack() {
		return goBack(backAnimCurrent, backAnimPre);
	}

	/**
	 * <p>
	 * 返回指定界面
	 * </p>
	 * 
	 * @param targetView
	 *            目标界面
	 */
	public void goBackTo(View targetView) {
		goBackTo(targetView, backAnimCurrent, backAnimPre);
	}

	/**
	 * <p>
	 * 返回指定界面
	 * </p>
	 * 
	 * @param targetView
	 *            目标界面
	 * @param removeAnim
	 *            当前界面移出动画
	 * @param restoreAnim
	 *            目标界面恢复动画
	 */
	public void goBackTo(View targetView, Animation removeAnim, Animation restoreAnim) {
		if (targetView == null) {
			return;
		}

		// The current view is popped before the search. It is kept only when it is the target, and
		// dropped even when the target is not found.
		final View currView = viewList.remove(viewList.size() - 1);
		// 目标界面即当前界面时不处理
		if (targetView == currView) {
			viewList.add(currView);
			return;
		}

		if (!viewList.isEmpty()) {
			Iterator<View> iterator = viewList.iterator();
			boolean targetFound = false;

			// Entries up to and including the target are kept, and everything above it is dropped
			// and released.
			// Example: with [A,B,C,D] and target B, D is popped here and C is removed, leaving
			// [A,B].
			while (iterator.hasNext()) {
				View next = iterator.next();
				if (targetView == next) {
					targetFound = true;
					continue;
				}

				if (targetFound) {
					iterator.remove();
					if (next instanceof MultiViewInterface) {
						((MultiViewInterface) next).release();
					}
				}
			}

			// 保障该界面在缓存中
			if (!targetFound) {
				// When the target was not in the stack, the stack is reset to hold only the
				// target.
				viewList.clear();
				viewList.add(targetView);
			}
		} else {
			viewList.add(targetView);
		}

		// 移出当前界面
		if (currView != null) {
			if (removeAnim != null) {
				currView.startAnimation(removeAnim);
				// The current view is released only after its exit animation ends. This replaces
				// any listener set earlier on the same Animation object.
				removeAnim.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// 释放当前界面
						if (currView instanceof MultiViewInterface) {
							((MultiViewInterface) currView).release();
						}
					}
				});
			} else {
				// 释放当前界面
				if (currView instanceof MultiViewInterface) {
					((MultiViewInterface) currView).release();
				}
			}
		}

		container.removeAllViews();
		container.addView(targetView);

		if (restoreAnim != null) {
			targetView.startAnimation(restoreAnim);
		}
	}

	/**
	 * 返回上一个界面
	 * 
	 * @param removeAnim
	 *            退出当前界面的动画
	 * @param restoreAnim
	 *            进入上一个界面的动画
	 * @return <code>View</code> 上一个界面
	 */
	public View goBack(Animation removeAnim, Animation restoreAnim) {
		// Needs at least two entries (see canGoBack). After the pop, the new top entry is shown
		// and returned.
		final View currView = viewList.remove(viewList.size() - 1);

		// 移出当前界面
		if (currView != null) {
			if (removeAnim != null) {
				currView.startAnimation(removeAnim);
				removeAnim.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// 释放当前界面
						if (currView instanceof MultiViewInterface) {
							((MultiViewInterface) currView).release();
						}
					}
				});
			} else {
				// 释放当前界面
				if (currView instanceof MultiViewInterface) {
					((MultiViewInterface) currView).release();
				}
			}
		}

		// 取出上一个界面
		View preView = viewList.get(viewList.size() - 1);
		container.removeAllViews();
		container.addView(preView);

		if (restoreAnim != null) {
			preView.startAnimation(restoreAnim);
		}

		return preView;
	}

	/**
	 * 获取当前视图
	 * 
	 * @return <code>View</code>
	 */
	public View getCurrentView() {
		return viewList.isEmpty() ? null : viewList.get(viewList.size() - 1);
	}

	/**
	 * 返回到首页
	 */
	public void backToIndex() {
		if (!viewList.isEmpty()) {
			// The home view is taken out before releaseChildView, so only the views above it get
			// release(). showView then pushes it back as the only entry.
			View view = viewList.remove(0);
			releaseChildView();
			viewList.clear();
			showView(view);
		}
	}

	/**
	 * 返回到首页
	 */
	public void backToIndex(Animation exitAnim, Animation enterAnim) {
		if (!viewList.isEmpty()) {
			// 开启当前界面的退出动画
			if (exitAnim != null) {
				View currView = getCurrentView();
				if (currView != null) {
					currView.startAnimation(exitAnim);
				}
			}

			View view = viewList.remove(0);
			releaseChildView();
			viewList.clear();
			// The listener that showView sets on enterAnim calls onShow on the home view when
			// the animation ends.
			showView(view, null, enterAnim);
		}
	}

	/**
	 * <p>
	 * 释放
	 * </p>
	 */
	public void release() {
		releaseChildView();

		viewList.clear();
		// After this call the manager cannot be used again, because viewList and container are
		// null.
		viewList = null;

		container.removeAllViews();
		container = null;

		System.gc();
	}

	/**
	 * Calls release() on each view that implements MultiViewInterface. The list itself is left
	 * unchanged.
	 */
	private void releaseChildView() {
		if (!viewList.isEmpty()) {
			for (View view : viewList) {
				if (view instanceof MultiViewInterface) {
					((MultiViewInterface) view).release();
				}
			}
		}
	}

	/**
	 * 切换View时的重要接口
	 */
	public interface MultiViewInterface {
		public void onShow();

		public void release();
	}

}
