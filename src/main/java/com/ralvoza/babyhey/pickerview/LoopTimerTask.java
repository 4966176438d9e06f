/*
 * Animates a fling on the picker view. Each timer tick moves LoopView.totalScrollY by a step taken
 * from the current speed, then slows the speed by 20. It asks the view to redraw through its
 * handler instead of touching the view from the timer thread. Once the speed has decayed to 20 or
 * less, it cancels its own timer and posts the message that snaps to the nearest item.
 */
package com.ralvoza.babyhey.pickerview;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask
{

    final float velocity;
    
	LoopTimerTask(LoopView loopView, float velocity, Timer timer)
    {
        this.loopView = loopView;
        this.velocity = velocity;
        this.timer = timer;
        // This marker value tells run that speed has not been set yet.
        speed = 2.147484E+09F;
    }
    
	float speed;
    final LoopView loopView;
    final Timer timer;
    
	public final void run()
    {
        // On the first tick, speed starts from velocity clamped to ±2000. For example, 5000
        // becomes 2000, which gives a step of (10*2000)/1000 = 20 pixels.
        if(speed == 2.147484E+09F)
        {
            if(Math.abs(velocity) > 2000F)
            {
                if(velocity > 0.0F)
                    speed = 2000F;
                else
                    speed = -2000F;
            } else
            {
                speed = velocity;
            }
        }
        if(Math.abs(speed) <= 20F)
        {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else
        {
            int step = (int)((10 * speed) / 1000F);
            loopView.totalScrollY = loopView.totalScrollY - step;
            // Without looping, passing either end clamps the scroll there. Speed is then set to
            // ±40 and drops to ±20 in the same tick, so the next tick stops and snaps.
            if(!loopView.isLoop)
            {
                if(loopView.totalScrollY <= (int)(-loopView.positon * (loopView.lineSpacingMultiplier * loopView.textHeight)))
                {
                    speed = 40F;
                    loopView.totalScrollY = (int)(-loopView.positon * (loopView.lineSpacingMultiplier * loopView.textHeight));
                } else
                if(loopView.totalScrollY >= (int)((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacingMultiplier * loopView.textHeight)))
                {
                    loopView.totalScrollY = (int)((loopView.arrayList.size() - 1 - loopView.positon) * (loopView.lineSpacingMultiplier * loopView.textHeight));
                    speed = -40F;
                }
            }
            if(speed < 0.0F)
                speed = speed + 20F;
            else
                speed = speed - 20F;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
