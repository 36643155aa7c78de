/*
 * Gathers the bytes written to it into lines and puts each completed line on the shared
 * MonitorQueue as a LogEntry of the type given at construction.
 */
package com.torbedor.monitor;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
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
    private ByteArrayOutputStream byteBuffer;

    public LogLineStream(int type)
    {
        lineBuffer = new StringBuilder();
        byteBuffer = new ByteArrayOutputStream();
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
            // If putting the entry on the queue fails, the line is dropped rather than carried
            // into the next write.
            reset();
        }
    }

    public void reset()
    {
        lineBuffer.setLength(0);
        byteBuffer.reset();
    }

    public String getLineBuffer()
    {
        return lineBuffer.toString();
    }

    /**
     * Bytes are decoded only once '\n' arrives, so a multi-byte UTF-8 character split across write
     * calls is decoded whole. The stored line keeps its trailing newline.
     */
    public void write(int oneByte) throws IOException
    {
        byteBuffer.write(oneByte);
        if (oneByte == '\n')
        {
            lineBuffer.append(byteBuffer.toString("UTF-8"));
            byteBuffer.reset();
            emitLine();
        }
    }

}
