/*
 * Scrolls the picker by whole items to targetIndex at 10 pixels per tick. It requests redraws
 * through the view's handler and posts the snap message once less than one pixel of distance
 * remains.
 */
package com.ralvoza.babyhey.pickerview;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask
{
	MyTimerTask(LoopView loopView, int targetIndex, Timer timer)
    {
        this.loopView = loopView;
        this.targetIndex = targetIndex;
        this.timer = timer;
        distance = 2.147484E+09F;
        speed = 0.0F;
    }
    
	float distance;
    float speed;
    final LoopView loopView;
    final Timer timer;
    final int targetIndex;
    
	public final void run()
    {
        if(distance == 2.147484E+09F)
        {
            // Distance is computed once, on the first tick, from the current selection. For
            // example, moving to target 5 from item 2 with spacing 2 and text height 30 gives 180.
            distance = (targetIndex - LoopView.getSelectItem(loopView)) * loopView.lineSpacingMultiplier * loopView.textHeight;
            if(targetIndex > LoopView.getSelectItem(loopView))
                speed = -1000F;
            else
                speed = 1000F;
        }
        if(Math.abs(distance) < 1.0D)
        {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else
        {
            int step = (int)((10 * speed) / 1000F);
            int move = step;
            // The last step is shortened to exactly the remaining distance. For example, with 5
            // left and a step of -10, the move is -5, so the scroll lands on the target.
            if(Math.abs(distance) < Math.abs(step))
                move = (int)(-distance);
            loopView.totalScrollY = loopView.totalScrollY - move;
            distance = move + distance;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
