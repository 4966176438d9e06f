package com.ralvoza.babyhey.pickerview;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask
{
	MyTimerTask(LoopView loopview, int i, Timer timer)
    {
        loopView = loopview;
        targetIndex = i;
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
            distance = (targetIndex - LoopView.getSelectItem(loopView)) * loopView.l * loopView.h;
            if(targetIndex > LoopView.getSelectItem(loopView))
                speed = -1000F;
            else
                speed = 1000F;
        }
        if((double)Math.abs(distance) < 1.0D)
        {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else
        {
            int i = (int)(((float)10 * speed) / 1000F);
            int j = i;
            if(Math.abs(distance) < Math.abs(i))
                j = (int)(-distance);
            loopView.totalScrollY = loopView.totalScrollY - j;
            distance = (float)j + distance;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
