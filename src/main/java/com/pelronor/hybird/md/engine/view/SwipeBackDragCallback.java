/*
 * Drives swipe-to-go-back for a SwipeBackLayout as its ViewDragHelper callback, reading and
 * writing the host's fields directly. A touch on an enabled edge records currentEdge, notifies
 * listeners and shows the nearest earlier fragment that has a view, so it appears beneath the
 * moving page. Movement is clamped to one child width in the swipe direction. Each position change
 * recomputes host.dragProgress and forwards it to listeners while dragging. On release the page
 * settles either fully off screen or back to zero. Once progress passes 1, the top fragment's
 * finishPage runs, or the activity finishes with no transition if there is no top fragment.
 */
package com.pelronor.hybird.md.engine.view;

import android.support.v4.app.Fragment;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.pelronor.hybird.md.engine.window.MDBaseFragment;

import java.util.List;

class SwipeBackDragCallback extends ViewDragHelper.Callback {
    final SwipeBackLayout host;

    SwipeBackDragCallback(SwipeBackLayout host) {
        this.host = host;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {

        // A capture happens only when the pointer went down on an edge enabled in host.edgeFlags;
        // otherwise false is returned and the drag is ignored.
        boolean captureViewRet = host.dragHelper.isEdgeTouched(host.edgeFlags, pointerId);
        if (captureViewRet) {
            // Left is tested first, so a touch on both edges counts as left; if neither matches,
            // currentEdge keeps its earlier value.
            if (host.dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)) {
                host.currentEdge = ViewDragHelper.EDGE_LEFT;
            } else if (host.dragHelper.isEdgeTouched(ViewDragHelper.EDGE_RIGHT, pointerId)) {
                host.currentEdge = ViewDragHelper.EDGE_RIGHT;
            }
            if (host.dragListeners != null && !host.dragListeners.isEmpty()) {
                for (DragListener listener : host.dragListeners) {
                    listener.onEdgeCaptured(host.currentEdge);
                }
            }

            // 如果还没有手势返回的页面
            if (host.previousFragment == null) {
                // 显示topFragment的previousFragment页面
                if (host.topFragment != null) {
                    // The search walks back from just below the top fragment and takes the first
                    // one with a view. If the top fragment is not in the list, indexOf gives -1
                    // and the loop does not run.
                    List<Fragment> frs = host.topFragment.getFragmentManager().getFragments();
                    if (frs != null && frs.size() > 1) {
                        final int topFragmentIndex = frs.indexOf(host.topFragment);
                        for (int i = topFragmentIndex - 1; i >= 0; i--) {
                            Fragment tmpFragment = frs.get(i);
                            if (tmpFragment != null && tmpFragment.getView() != null) {
                                View fv = tmpFragment.getView();
                                fv.setVisibility(View.VISIBLE);
                                host.previousFragment = tmpFragment;
                                break;
                            }
                        }
                    }
                }
            } else {
                // A fragment found on an earlier capture is reused; only its visibility is
                // restored.
                View fv = host.previousFragment.getView();
                if (fv != null && fv.getVisibility() != View.VISIBLE) {
                    fv.setVisibility(View.VISIBLE);
                }
            }
        }
        return captureViewRet;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {

        // Example with width 1080: on the left edge, left -50 gives 0 and 1200 gives 1080; on the
        // right edge, -1200 gives -1080 and 30 gives 0. With neither flag set, the view stays at
        // 0.
        int newLeft = 0;
        if ((host.currentEdge & ViewDragHelper.EDGE_LEFT) != 0) {
            // 左边界
            newLeft = Math.min(child.getWidth(), Math.max(left, 0));
        } else if ((host.currentEdge & ViewDragHelper.EDGE_RIGHT) != 0) {
            // 右边界
            newLeft = Math.min(0, Math.max(left, -child.getWidth()));
        }
        return newLeft;
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        // ViewDragHelper treats a positive range as horizontally draggable; 1 is just that signal,
        // since clampViewPositionHorizontal sets the real limits. The range is 0 with no top
        // fragment unless the activity's back stack holds exactly one entry.
        if (host.topFragment == null) {
            if (host.activity != null) {
                int size = host.activity.getSupportFragmentManager().getBackStackEntryCount();
                if (size == 1) {
                    return 1;
                }
            }
        } else {
            return 1;
        }

        return 0;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx,
                                      int dy) {

        super.onViewPositionChanged(changedView, left, top, dx, dy);

        if ((host.currentEdge & ViewDragHelper.EDGE_LEFT) != 0) {
            // Example: width 1080, shadow 20, left 550 gives progress 0.5. Clamping stops a drag
            // at the child's width, so progress passes 1 only through the release target, which
            // adds the shadow width plus 10.
            host.dragProgress = Math.abs((float) left / (host.getWidth() + host.leftShadow.getIntrinsicWidth()));
        } else if ((host.currentEdge & ViewDragHelper.EDGE_RIGHT) != 0) {
            host.dragProgress = Math.abs((float) left / (host.rightView.getWidth() + host.rightShadow.getIntrinsicWidth()));
        }

        host.invalidate();
        // Listeners hear progress only while the finger is dragging and the value is in (0, 1];
        // settling moves are not reported.
        if (host.dragListeners != null
                && !host.dragListeners.isEmpty()
                && host.dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING
                && host.dragProgress <= 1.0
                && host.dragProgress > 0) {
            for (DragListener listener : host.dragListeners) {
                listener.onDragProgress(host.dragProgress);
            }
        }

        if (host.dragProgress > 1.0) {

            // swipe back finished, notify the fragment do replace or finish activity
            if (host.topFragment != null) {
                // swipeBackInProgress is true on the revealed fragment only for the length of the
                // finishPage call.
                if (host.previousFragment instanceof MDBaseFragment) {
                    ((MDBaseFragment) host.previousFragment).swipeBackInProgress = true;
                }
                if (!host.topFragment.isDetached()) {
                    host.topFragment.finishPage();
                }
                if (host.previousFragment instanceof MDBaseFragment) {
                    ((MDBaseFragment) host.previousFragment).swipeBackInProgress = false;
                }
            } else {
                // The position can change again after passing 1, so the isFinishing check stops a
                // second finish. A zero transition skips the exit animation, since the page has
                // already slid away.
                if (!host.activity.isFinishing()) {
                    host.activity.finish();
                    host.activity.overridePendingTransition(0, 0);
                }
            }
        }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        final int childWidth = releasedChild.getWidth();

        int left = 0;
        if ((host.currentEdge & ViewDragHelper.EDGE_LEFT) != 0) {
            // && binds before ||. A rightward fling, or a still release past settleThreshold,
            // sends the page past the width plus shadow; any leftward fling returns it to 0.
            // Example: with threshold 0.5, a still release at 0.6 completes.
            left = xvel > 0 || xvel == 0 && host.dragProgress > host.settleThreshold
                    ? childWidth + host.leftShadow.getIntrinsicWidth() + 10
                    : 0;
        } else if ((host.currentEdge & ViewDragHelper.EDGE_RIGHT) != 0) {
            // Mirror of the left case, using negative offsets and a leftward fling.
            left = xvel < 0 || xvel == 0 && host.dragProgress > host.settleThreshold
                    ? -(childWidth + host.rightShadow.getIntrinsicWidth() + 10)
                    : 0;
        }
        // settleCapturedViewAt only starts the settle; invalidate schedules the redraws that show
        // it.
        host.dragHelper.settleCapturedViewAt(left, 0);
        host.invalidate();
    }

    @Override
    public void onEdgeTouched(int edgeFlags, int pointerId) {
        super.onEdgeTouched(edgeFlags, pointerId);
        // Only edges enabled on the host replace currentEdge. Several bits may be stored at once,
        // and later checks test LEFT first.
        if ((host.edgeFlags & edgeFlags) != 0) {
            host.currentEdge = edgeFlags;
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {
        super.onViewDragStateChanged(state);
        // With no listeners, state changes are simply dropped.
        if (host.dragListeners == null || host.dragListeners.isEmpty()) {
            return;
        }
        for (DragListener listener : host.dragListeners) {
            listener.onDragStateChanged(state);
        }
    }
}
