/*
 * Abstract base for client requests. Each subclass supplies serialize and send, and its send
 * usually builds a key map and calls sendWebservice. That call wraps the map as one JSON string in
 * a SOAP 1.1 request and returns the reply text, or null. It also provides helpers that turn lists
 * into JSON arrays for request maps, plus default server type, login requirement and timeout that
 * subclasses may override.
 */
package com.lanbevex.lanbevex.ps;

import android.os.Parcel;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class PSUACBase extends PSMsgBase implements E.ClientType {
	
	// -------------------------------------------------------------------------
	// 1. Debug Management.
	// -------------------------------------------------------------------------

	private static final String TAG = "PSUACBase";

	// -------------------------------------------------------------------------
	// 2. Constructor Management.
	// -------------------------------------------------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}

	protected PSUACBase(Parcel in) {
		super(in);
	}

	public PSUACBase() {
		super();
	}
	
	public PSUACBase(short aid) {
		super(aid);
	}

	protected abstract byte[] serialize();
	protected abstract String send(URLAddressBase url);
	
	// -------------------------------------------------------------------------
	// 6. Protected Method Management.
	// -------------------------------------------------------------------------

	protected byte[] encodeMessageContent(LinkedHashMap<String, Object> map, short msgAID) {
		// An empty map yields null rather than the bytes of "{}".
		byte[] msgContent = null;

		if (!map.isEmpty()) {
			JSONObject data = new JSONObject(map);
			DebugBase.Log(TAG, "encodeMessageContent");
			// getBytes() uses the platform default charset.
			msgContent = data.toString().getBytes();
		}

		return msgContent;
	}
	
	protected String sendWebservice(URLAddressBase url, Map<String, Object> map) {
        String rspString = null;
        // The namespace and method name together form the SOAP action passed to transport.call
        // below.
        String nameSpace = "http://readme.org/webservice";
        String method = "readme";

        try {
            SoapObject req = new SoapObject(nameSpace, method);
            // 设置请求的参数
            PropertyInfo pi = new PropertyInfo();
            pi.setName("json"); 
            // The whole map goes as one string property named "json".
            pi.setValue(Util.toJsonString(map));
            pi.setType(String.class);
            req.addProperty(pi);

            // 创建SoapSerializationEnvelope对象，同时指定soap版本号
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.bodyOut = req;
            // 设置与.NET提供的Webservice保持较好的兼容性和设置编码方式
            envelope.dotNet = true;
            envelope.encodingStyle = "UTF-8";
            envelope.setOutputSoapObject(req);
            
            DebugBase.Log(TAG, "sendWebservice mURL["+url.mURL+"] mPort["+url.mPort+"] getTimeout["+getTimeout()+"]");

            // The transport timeout comes from getTimeout, 1,200,000 ms by default. This is
            // separate from the 30000 ms wait returned by PS.getWaitRspTime.
            HttpTransportSE transport = new HttpTransportSE(url.getUrlString(), getTimeout());

            /** 调用WebService */
            transport.call(nameSpace+"/"+method, envelope);
            
            // A reply that is not a SoapPrimitive throws ClassCastException here, which the catch
            // below absorbs.
            SoapPrimitive result = (SoapPrimitive) envelope.getResponse();            
            if (null != result){
            	rspString = result.toString();
            }
        } catch (Throwable throwable) {
        	DebugBase.Log(TAG, "sendWebservice e["+throwable.toString()+"]");
        }
        
        DebugBase.Log(TAG, "sendWebservice result["+rspString+"]");

        return rspString;
    }
	
	public int getServerType() {
		return 1;
	}
	
	/**
	 * Defaults to true; subclasses can override it for requests sent without a session.
	 */
	public boolean needLogin() {
		return true;
	}
	
	public int getTimeout() {
		// 20 × 60 × 1000 = 1,200,000 ms, that is 20 minutes.
		return (int)(20 * 60 * 1000);
	}
	
	public JSONArray getUpdateList(ArrayList<UpdateInfo> infoList) {
		JSONArray array = null;
		// Returns null, not an empty array, for a null or empty list. Each entry becomes an object
		// of the form {"KEY": server id, "STATUS": state}.
		if(infoList != null && infoList.size() > 0) {
			array = new JSONArray();
			for(UpdateInfo info : infoList) {
				LinkedHashMap<String, Object> temp = new LinkedHashMap<String, Object>();
				temp.put("KEY", info.mKeyServerId);
				temp.put("STATUS", info.mState);
				JSONObject jsonObj = new JSONObject(temp);
				array.put(jsonObj);
			}
		}
		return array;
	}
	
	public JSONArray getJsonArrayList(ArrayList<Integer> list) {
		JSONArray array = null;
		if(list != null && list.size() > 0) {
			array = new JSONArray();
			// Unboxing to int throws NullPointerException if the list holds a null element.
			for(int info : list) {
				array.put(info);
			}
		}
		return array;
	}
	
	public JSONArray getLongJsonArrayList(ArrayList<Long> list) {
		JSONArray array = null;
		if(list != null && list.size() > 0) {
			array = new JSONArray();
			// Same rules as getJsonArrayList: null for a null or empty list, and a null element
			// fails on unboxing.
			for(long info : list) {
				array.put(info);
			}
		}
		return array;
	}
}
