package com.torbedor.monitor;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 行输出。
 * <ul>
 * <li>输出后清空行数据</li>
 * </ul>
 *
 */
public class LogLineStream extends OutputStream
{
    private int logType;
    private StringBuilder lineBuffer;

    public LogLineStream(int type)
    {
        lineBuffer = new StringBuilder();
        logType = type;
    }

    private void emitLine()
    {
        try
        {
            if (!TextUtils.isEmpty(getLineBuffer()))
            {
                LogEntry newEntry = new LogEntry(logType, getLineBuffer());
                MonitorQueue.getQueue().put(newEntry);
                reset();
            }

        } catch (Exception e)
        {
        }
    }

    public void reset()
    {
        lineBuffer.setLength(0);
    }

    public String getLineBuffer()
    {
        return lineBuffer.toString();
    }

    public void write(int oneByte) throws IOException
    {
        lineBuffer.append((char)oneByte);
        if (oneByte == '\n')
        {
            emitLine();
        }
    }

}
