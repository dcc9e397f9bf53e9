/*
 * Posts protobuf-encoded handset packets over HTTP to the log server and the policy server, whose
 * hosts come from PomeloConfig, and reports each outcome as an int status code. Each public send
 * method runs a validateEnvelope overload, builds a fresh HttpSender with the shared timeout, adds
 * packetSource and packetType headers, and copies that exchange's byte counts into totalUploadSize
 * and totalDownloadSize. The policy request and acknowledge URLs are built from the policy host by
 * appending /Req or /Ack, then cached in fields and reused on later calls. The debug flag set in
 * the constructor controls extra logging, memory reports and HttpSender's D flag.
 */
package com.htc.xps.pomelo.andrlib;

import android.content.Context;
import android.util.Log;

import com.htc.studio.pomelo.clientlib.PomeloConfig;
import com.htc.xps.pomelo.common.PacketCommon;
import com.htc.xps.pomelo.common.PacketCommon$ParamPacketSource;
import com.htc.xps.pomelo.common.PacketCommon$ParamPacketType;
import com.htc.xps.pomelo.log.DeviceInfo;
import com.htc.xps.pomelo.log.HandsetLogPKT;
import com.htc.xps.pomelo.log.HandsetPolicyAcknowledgePKT;
import com.htc.xps.pomelo.log.HandsetPolicyRequestPKT;
import com.htc.xps.pomelo.log.HandsetPolicyResponsePKT;
import com.squareup.wire.Wire;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class LogLib {
    
    public static final String TAG = "Pomelo";

    private static final String PATH_POLICY_REQ = "/Req";
    private static final String PATH_ACK = "/Ack";
    
    /**
     * The constructor always replaces this value, so the initializer never takes effect.
     */
    private boolean debug = true;
    /**
     * Both URLs stay null until the first getLogPolicy or sendPolicyAck call fills them.
     */
    private String policyReqUrl = null;
    private String policyAckUrl = null;

    /**
     * Set to 30000 and passed unchanged to every new HttpSender, so setTimeout affects only later
     * sends.
     */
    private int timeout = 30 * 1000;
    /**
     * Each completed exchange overwrites these counts rather than adding to them; a send that
     * fails validation leaves the previous values in place.
     */
    private int totalUploadSize = 0;
    private int totalDownloadSize = 0;
    
    PomeloConfig pomeloConfig;

    /**
     * Context and the engineer-ROM flag go only to PomeloConfig; the parameter line is logged even
     * when debug is off.
     */
    public LogLib(Context context, boolean isDebugMode, boolean isEngineerROM) {
        this.debug = isDebugMode;
        Log.d(TAG, "LogLib params context = " + context + "\tisDebug = " + isDebugMode + "\tisEngineerROM = " + isEngineerROM);
        pomeloConfig = new PomeloConfig(context, isEngineerROM);
        if (debug)
            showAllocateMemory(TAG);
    }

    public boolean isDebugMode() {
        return debug;
    }

    public int getTotalUploadSize() {
        return this.totalUploadSize;
    }

    public int getTotalDownloadSize() {
        return this.totalDownloadSize;
    }

    /**
     * No path is appended, so the configured host is used as the full log upload URL.
     */
    public String getServerHost() {
        return pomeloConfig.getLogServerHost();
    }

    public String getPolicyServerHost(){
        return pomeloConfig.getPolicyServerHost();
    }
    
    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns the HTTP status from HttpSender, or INVALIDPARAM (-3) when validation fails. The
     * parameter shares its type's name, so HandsetLogPKT inside this method refers to the
     * argument.
     */
    public int sendLogEnvelope(HandsetLogPKT HandsetLogPKT) {
        if(HandsetLogPKT != null && debug){
            Log.d(TAG, "sendLogEnvelope start HandsetLogPKT version = " + HandsetLogPKT.version + "\tdevice_info = " + HandsetLogPKT.device_info + "\tlookup = " + HandsetLogPKT.lookup + "\tcheck_sum = " + HandsetLogPKT.check_sum );
        }
        
        // Starts as -3 so the invalid-envelope branch can return it unchanged.
        int statusCode = LogLib$SendResult.INVALIDPARAM.getValue();
        if (validateEnvelope(HandsetLogPKT)) {
            Log.d(TAG, "sendLogEnvelope envelope valid");
            HttpSender httpSender = new HttpSender(getServerHost(), timeout);

            httpSender.D = debug;
            Header[] headers = new Header[2];
            headers[0] = new BasicHeader(PacketCommon.PARAM_PACKET_SOURCE, PacketCommon$ParamPacketSource.PKT_SOURCE_HANDSET.getCode());
            headers[1] = new BasicHeader(PacketCommon.PARAM_PACKET_TYPE, PacketCommon$ParamPacketType.HANDSET_LOG_PKT.getCode());
            // The Boolean from PomeloConfig is unboxed and negated here, so it must not be null.
            HttpSender.HttpSenderResult httpSenderResult = httpSender.connectByPost(HandsetLogPKT.toByteArray(), headers, !getIsUsePomeloMaxLogServer());

            this.totalUploadSize = httpSenderResult.uploadedSize;
            this.totalDownloadSize = httpSenderResult.downloadedSize;
            if (debug)
                showAllocateMemory(TAG);
            statusCode = httpSenderResult.statusCode;
        } else {
            if (debug)
                showAllocateMemory(TAG);
        }

        return statusCode;
    }

    /**
     * Checks run in order and the first failure is logged and ends the check; all fields must be
     * non-null, but empty strings other than region and version are accepted.
     */
    private boolean validateEnvelope(HandsetLogPKT HandsetLogPKT) {
        boolean result = true;

        if (getServerHost() == null) {
            result = false;
            Log.d(TAG, "validateEnvelope serverHost is null.");
        } else if (HandsetLogPKT == null) {
            result = false;
            Log.d(TAG, "validateEnvelope HandsetLogPKT is null.");
        } else if (HandsetLogPKT.device_info == null) {
            result = false;
            Log.d(TAG, "validateEnvelope HandsetLogPKT.DeviceInfo is null.");
        } else if ((HandsetLogPKT.device_info.region + "").isEmpty()) {
            result = false;
            Log.d(TAG, "validateEnvelope HandsetLogPKT.Region is empty.");
        } else if ((HandsetLogPKT.version + "").isEmpty()) {
            result = false;
            Log.d(TAG, "validateEnvelope HandsetLogPKT.Version is empty.");
        } else {
            DeviceInfo deviceInfo = HandsetLogPKT.device_info;
            // Every DeviceInfo field listed must be non-null; an empty string still passes.
            if (deviceInfo.cid == null || deviceInfo.city == null || deviceInfo.device_id == null
                    || deviceInfo.device_SN == null ||
                    deviceInfo.model_id == null || deviceInfo.privacy_statement_version == null
                    || deviceInfo.region == null ||
                    deviceInfo.rom_version == null || deviceInfo.sense_version == null
                    || deviceInfo.time_zone == null) {
                result = false;
                Log.d(TAG, "validateEnvelope At least one field in header is empty.");
            }
        }
        return result;
    }

    /**
     * The result holds 200 and a parsed packet on success, -2 with a null packet when the HTTP
     * status is not 200 or parsing throws, and -3 when no policy host is configured.
     */
    public LogLib$PolicyResponse getLogPolicy(HandsetPolicyRequestPKT HandsetPolicyRequestPKT) {
        if (debug)
            Log.d(TAG, "getLogPolicy start HandsetPolicyRequestPKT = " + HandsetPolicyRequestPKT);
        
        LogLib$PolicyResponse finalResponse = new LogLib$PolicyResponse();
        finalResponse.statusCode = LogLib$SendResult.CONNECTFAILED.getValue();
        finalResponse.policyResponse = null;
        
        if(policyReqUrl==null)
            policyReqUrl = getPolicyServerHost();
        // A null policy host is left as is here, so validation below returns INVALIDPARAM.
        if (policyReqUrl == null || policyReqUrl.indexOf(PATH_POLICY_REQ) > 0)
            ;
        else
            policyReqUrl = insertUrlString(getPolicyServerHost(), PATH_POLICY_REQ);

        // Only the policy host is checked, and toByteArray runs outside the try block, so callers
        // must pass a non-null packet.
        if (validateEnvelope(HandsetPolicyRequestPKT)) {
            HttpSender httpSender = new HttpSender(policyReqUrl, timeout);
            httpSender.D = debug;
            Header[] headers = new Header[2];
            headers[0] = new BasicHeader(PacketCommon.PARAM_PACKET_SOURCE, PacketCommon$ParamPacketSource.PKT_SOURCE_HANDSET.getCode());
            headers[1] = new BasicHeader(PacketCommon.PARAM_PACKET_TYPE, PacketCommon$ParamPacketType.HANDSET_POLICY_REQUEST_PKT.getCode());
            HttpSender.HttpSenderResult httpSenderResult = httpSender.connectByPost(HandsetPolicyRequestPKT.toByteArray(), headers);

            finalResponse.statusCode = httpSenderResult.statusCode;
            try {

                // Any non-200 status, 404 included, is replaced with INNEREXCEPTION below, so
                // callers cannot tell an HTTP failure from a parse failure.
                if (httpSenderResult.statusCode == LogLib$SendResult.SUCCESS.getValue()) {
                    // Wire parses the raw response body into the policy packet; a malformed body
                    // throws and is caught below.
                    finalResponse.policyResponse = new Wire().parseFrom(httpSenderResult.resultBytes, HandsetPolicyResponsePKT.class);
                    if (debug)
                        Log.d(TAG, "getLogPolicy SUCCESS response.policyResponse = " + finalResponse.policyResponse);
                } else {
                    finalResponse.statusCode = LogLib$SendResult.INNEREXCEPTION.getValue();
                    finalResponse.policyResponse = null;
                    Log.d(TAG, "getLogPolicy fail http return null");
                }
            } catch (Exception err) {
                finalResponse.statusCode = LogLib$SendResult.INNEREXCEPTION.getValue();
                finalResponse.policyResponse = null;

                Log.d(TAG, "getLogPolicy LogLib inner exception:" + err.getMessage());
            } finally {
                // Runs whether parsing succeeds or fails, so the byte counts always reflect this
                // exchange.
                this.totalUploadSize = httpSenderResult.uploadedSize;
                this.totalDownloadSize = httpSenderResult.downloadedSize;
            }
        } else {
            finalResponse.statusCode = LogLib$SendResult.INVALIDPARAM.getValue();
            Log.d(TAG, "getLogPolicy LogLib invalid parameter");
        }

        if (debug)
            showAllocateMemory(TAG);
        return finalResponse;
    }

    /**
     * Accepts any packet as long as a policy host is configured; the packet contents are not
     * inspected.
     */
    private boolean validateEnvelope(HandsetPolicyRequestPKT HandsetPolicyRequestPKT) {
        boolean result = true;

        if (getPolicyServerHost() == null) {
            result = false;
            Log.d(TAG, "validateEnvelope policyServerHost is null.");
        }
        return result;
    }

    /**
     * Unlike getLogPolicy, this returns the raw HTTP status unchanged, or -3 when no policy host
     * is configured.
     */
    public int sendPolicyAck(HandsetPolicyAcknowledgePKT HandsetPolicyAcknowledgePKT) {
        if (debug)
            Log.d(TAG, "sendPolicyAck start HandsetPolicyAcknowledgePKT = " + HandsetPolicyAcknowledgePKT);
        
        // Same lazy build-and-cache pattern as the /Req URL: once the URL contains /Ack, it is
        // never rebuilt.
        if(policyAckUrl == null)
            policyAckUrl = getPolicyServerHost();
        if (policyAckUrl == null || policyAckUrl.indexOf(PATH_ACK) > 0)
            ;
        else
            policyAckUrl = insertUrlString(getPolicyServerHost(), PATH_ACK);
        
        int statusCode = LogLib$SendResult.CONNECTFAILED.getValue();
        if (validateEnvelope(HandsetPolicyAcknowledgePKT)) {
            Log.d(TAG, "sendPolicyAck Packet valid");
            HttpSender httpSender = new HttpSender(policyAckUrl, timeout);
            httpSender.D = debug;
            Header[] headers = new Header[2];
            headers[0] = new BasicHeader(PacketCommon.PARAM_PACKET_SOURCE, PacketCommon$ParamPacketSource.PKT_SOURCE_HANDSET.getCode());
            headers[1] = new BasicHeader(PacketCommon.PARAM_PACKET_TYPE, PacketCommon$ParamPacketType.HANDSET_POLICY_ACKNOWLEDGE_PKT.getCode());
            HttpSender.HttpSenderResult httpSenderResult = httpSender.connectByPost(HandsetPolicyAcknowledgePKT.toByteArray(), headers);
            this.totalUploadSize = httpSenderResult.uploadedSize;
            this.totalDownloadSize = httpSenderResult.downloadedSize;
            
            statusCode = httpSenderResult.statusCode;
            Log.d(TAG, "sendPolicyAck done statusCode = " + statusCode);
        } else {
            Log.d(TAG, "sendPolicyAck Packet NOT valid");
            statusCode = LogLib$SendResult.INVALIDPARAM.getValue();
        }

        if (debug)
            showAllocateMemory(TAG);
        return statusCode;
    }

    private boolean validateEnvelope(HandsetPolicyAcknowledgePKT HandsetPolicyAcknowledgePKT) {
        boolean result = true;

        if (getPolicyServerHost() == null) {
            result = false;
            Log.d(TAG, "validateEnvelope policyServerHost is null.");
        }
        return result;
    }

    private String insertUrlString(String serverUrl, String insertStr) {
        URI uri = URI.create(serverUrl);
        URI newUri = null;
        try {
            newUri = new URI(uri.getScheme(), uri.getAuthority(),
                    uri.getPath() + insertStr, uri.getQuery(), uri.getFragment());
        } catch (URISyntaxException e) {
            Log.d(TAG, "insertUrlString URISyntaxException: " + e.getMessage());
        }
        return newUri == null ? "" : newUri.toString();
    }

    /**
     * The log tag is always TAG, and the argument only prefixes the message. Occupied is total
     * minus free; for example, 64 MB total with 16 MB free logs 48 MB occupied.
     */
    public static void showAllocateMemory(String tag) {
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.maxMemory();
        long totalMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();

        Log.d(TAG, tag + " max: " + maxMemory + ", total: " + totalMemory + ", free:" +
                freeMemory + ", occupied:" + (totalMemory - freeMemory));
    }
    
    /**
     * Read from PomeloConfig on each call; sendLogEnvelope passes its negation to HttpSender.
     */
    public Boolean getIsUsePomeloMaxLogServer(){
        return pomeloConfig.getIsUsePomeloMaxLogServer();
    }
    
    public void setDefaultUsePomeloMax(Boolean bDefaultUsePomeloMax){
        pomeloConfig.setDefaultUsePomeloMax(bDefaultUsePomeloMax);    
    }
}
