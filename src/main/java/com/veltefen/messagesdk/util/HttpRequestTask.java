/*
 * Runs one HTTP request off the main thread and hands the result back on the main thread.
 * doInBackground passes the first RequestInfo to doRequest, which calls sendRequest once and then
 * retries after a fixed delay. The response text arrives in onPostExecute, which reports it,
 * together with the last HTTP status, through onRequestDone. The payload comes from
 * getRequestData; it is used as the query string for GET and as the UTF-8 body otherwise.
 */
package com.veltefen.messagesdk.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求线程
 * @see AsyncTask
 */
public class HttpRequestTask extends AsyncTask {

    /**
     * Holds the status of the latest attempt that got a response. It stays 0 if no attempt ever
     * got one.
     */
    private int responseCode  = 0;
    /**
     * Both values are in milliseconds: the pause before each retry, and the connect and read
     * timeout.
     */
    private int retryDelay  = 1000;
    private int timeoutMs  = 5000;

    /**
     * 发送请求
     * @param conn
     * @param requestInfo
     * @param response
     * @return
     */
    private boolean sendRequest(HttpURLConnection conn, RequestInfo requestInfo, StringBuilder response){
        boolean success = false;
        try {
            byte[] postData = null;
            URL url = null;
            String data;

            if (requestInfo.getMethod() == RequestInfo.GET) {
                data = getRequestData();
                url = new URL(requestInfo.getUrl()+"?"+data);
                Logger.debug("message-HttpUtils", "request GET data = " + data);
            }else{
                url = new URL(requestInfo.getUrl());
                data = getRequestData();
                postData =data.getBytes("utf-8");

                Logger.debug("message-HttpUtils", "request POST data = "+"post = "+data);
            }
            Logger.debug("message-HttpUtils", "url = " + url);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(requestInfo.getMethod() != RequestInfo.GET);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // 设置请求的方式
            conn.setRequestMethod(requestInfo.getMethod() == RequestInfo.GET ? "GET" : "POST");
            // 设置读取超时为5秒
            conn.setReadTimeout(timeoutMs);
            // 设置连接网络的超时时间为5秒
            conn.setConnectTimeout(timeoutMs);

            conn.connect();//连接到 远程(默认)
            if (null != postData && requestInfo.getMethod() != RequestInfo.GET) {
                OutputStream outputStream = conn.getOutputStream();
                DataOutputStream dos = new DataOutputStream(outputStream);
                dos.write(postData);
                dos.flush();
                dos.close();
                outputStream.close();
            }
            //getResponseCode()
            // 必须写 为了触发请求 先建立流,再获取返回码
            int resultState = conn.getResponseCode();
            // if the requeset was good
            if (resultState == HttpURLConnection.HTTP_OK) {
                // Only a 200 clears the buffer, so error text left by earlier failed attempts is
                // dropped once an attempt succeeds. A non-200 answer leaves the buffer as it was
                // and counts as a failure.
                response.delete(0, response.length());
                // 取回响应的结果
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                success = true;
            }
            responseCode = resultState;
            Logger.debug("message-HttpUtils", "onResponse : responseCode = " + responseCode + " & response = " + response);
        } catch (Exception e) {
            // The exception text is appended, so after several failures the response holds one
            // message for each failed attempt.
            response.append(e.toString());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return success;
    }

    /**
     * Supplies the request payload. This version returns null, so a request gets its data only
     * through an override.
     */
    public String getRequestData(){
        return null;
    }

    /**
     * 发送请求
     * @param info 请求信息
     * @return
     */
    protected String doRequest(RequestInfo... info) {
        RequestInfo requestInfo = info[0];
        StringBuilder response = new StringBuilder();

        try{
        boolean success = sendRequest(null, requestInfo, response);
        int retryCount = 0;

        // retryCount is checked before it is incremented. With retryTimes at 2, up to three
        // retries follow the first try, four attempts in all.
        while (!success && (retryCount<=requestInfo.retryTimes)) {
            Thread.sleep(retryDelay);
            retryCount++;
            success = sendRequest(null, requestInfo, response);
            Logger.error("message-HttpUtils", "retry = " + retryCount);
        }

        // 重试全部失败
        if (!success) {
            // The marker is appended after whatever error text the attempts left.
            response.append(" + Retry failed ");
        }
         }catch (Exception e){

        }
        return response.toString();
    }

    /**
     * 请求完成
     * @param responseCode 返回码
     * @param response 请求结果
     */
    public void onRequestDone(int responseCode, String response){}

    /**
     * Reports the status that the background attempts stored in responseCode, together with the
     * response text.
     */
    protected void handleResult(String response) {
        super.onPostExecute(response);
        onRequestDone(responseCode, response);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return doRequest((RequestInfo[])objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }
}
