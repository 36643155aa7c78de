/*
 * Records reading sessions as JSON lines appended to the shared file at
 * ReadActionStats.actionsFilePath, and later turns that file into one upload string.
 * recordReadAction writes one ExperienceReqReadBook, holding a single start/end action, per line.
 * buildUploadPayload reads the lines back and merges those with the same book name into one entry
 * each. It wraps the merged entries with orderId and userName, and returns an empty string when
 * there is nothing to send. orderId is read from the "Exp_Syn_Date_OrderId" preference at
 * construction and read again on every payload build.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExperienceRecorder {

    public String orderId;// 上次同步的表单 ORDER_ID
    public String userName;

    public ExperienceRecorder(String userName) {
        this.userName = userName;
        orderId = SPHelperTemp.getInstance().getString("Exp_Syn_Date_OrderId", "");
    }

    public void recordReadAction(String bookid, String type, String fileName, String name, long statDate, long endDate) {
        ExperienceReqReadBook readBook = new ExperienceReqReadBook(type, bookid, fileName, name);
        readBook.addReadAction(statDate, endDate);
        JSONObject obj = readBook.obj2Json();
        if (obj == null) return;
        String strJson = obj.toString();

        if (TextUtils.isEmpty(strJson)) return;

        try {
            // CRLF ends the record so that readLine in buildUploadPayload sees one JSON object per
            // line; JSONObject.toString escapes any newline inside values, so a record never spans
            // two lines.
            strJson += "\r\n";
            File f = new File(ReadActionStats.actionsFilePath);
            if (!f.exists()) f.createNewFile();

            RandomAccessFile rf = new RandomAccessFile(ReadActionStats.actionsFilePath, "rw");
            try {
                // Seeking to the current length makes the write append to the end of the file
                // instead of overwriting it from offset 0.
                rf.seek(f.length());
                rf.write(strJson.getBytes("UTF-8"));
            } finally {
                rf.close();
            }
        } catch (Exception e) {}
    }

    public String buildUploadPayload() {
        String uploadData = "";
        try {
            File readActionFile = new File(ReadActionStats.actionsFilePath);
            if (!readActionFile.exists()) {
                return uploadData;
            }
            BufferedReader inputReader = new BufferedReader(new FileReader(readActionFile));
            Map<String, ExperienceReqReadBook> readBooks = new LinkedHashMap<String, ExperienceReqReadBook>();

            try {
            String line = null;
            while (true) {
                line = inputReader.readLine();
                // Reading stops at end of file (readLine returns null) or at the first empty line,
                // so any records after a blank line are not read.
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                ExperienceReqReadBook book = new ExperienceReqReadBook();
                // Records rejected by json2Obj are skipped. A line that is not valid JSON makes
                // the JSONObject constructor throw, which ends the whole build in the outer catch
                // and returns "".
                if (!book.json2Obj(new JSONObject(line))) {
                    continue;
                }

                // Merging is keyed on mBookName, and LinkedHashMap keeps first-seen order. For
                // lines A1, B, A2 the payload has two items: A, holding A1's and A2's actions,
                // then B.
                if (readBooks.containsKey(book.mBookName)) {
                    ExperienceReqReadBook readBook = readBooks.get(book.mBookName);

                    // An end flag of "1" sticks: once any line for the book carries it, a later
                    // line with another value does not clear it.
                    if (book.mEndFlag.equals("1")) {
                        readBook.mEndFlag = book.mEndFlag;
                    }
                    readBook.addReadActions(book.mActions);
                } else {
                    readBooks.put(book.mBookName, book);
                }
            }
            } finally {
                inputReader.close();
            }
            orderId = SPHelperTemp.getInstance().getString("Exp_Syn_Date_OrderId", "");
            // The result stays "" when no record was merged or userName is empty.
            if(readBooks.size() != 0 && !TextUtils.isEmpty(userName)) {
                JSONObject totalJson = new JSONObject();
                totalJson.put("orderId", orderId);
                totalJson.put("userName", userName);
                JSONArray jsonArr = new JSONArray();
                Set<Map.Entry<String, ExperienceReqReadBook>> entries = readBooks.entrySet();
                for (Map.Entry<String, ExperienceReqReadBook> entry : entries) {
                    jsonArr.put(entry.getValue().obj2Json());
                }
                totalJson.put("uploadItems", jsonArr);
                uploadData = totalJson.toString();
            }

        } catch (Throwable e) {}
        return uploadData;
    }

}
