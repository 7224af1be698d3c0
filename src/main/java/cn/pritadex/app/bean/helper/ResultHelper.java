/*
 * Maps a JSON reply with action, status and a Result data part, built from raw text by parse
 * through fastjson. Callers check isSuccess, then the instance parse methods read data's success
 * value as a typed object or list; the static ones parse raw text directly.
 */
package cn.pritadex.app.bean.helper;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 由于是Json形式，但是又分为两种错误信息及正常信息..故写个这个
 */
public class ResultHelper {

	private String action;
	private int status;
	private Result data;


	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Result getData() {
		return data;
	}

	public void setData(Result data) {
		this.data = data;
	}

	/**
	 * Only status 1 counts as success; any other code, including the default 0, is failure.
	 */
	public boolean isSuccess() {
		return (status == 1);
	}

	/**
	 * Needs data set first, or getData() is null and this throws NullPointerException.
	 */
	public <M> M parseObj(Class<M> cls){
		return JSON.parseObject(getData().getSuccess(), cls);
	}

	public <M> List<M> parseArray(Class<M> cls){
		return JSON.parseArray(getData().getSuccess(), cls);
	}


	public static ResultHelper parse(String data){
		return JSON.parseObject(data,ResultHelper.class);
	}
	public static <M> M parseObj(String data,Class<M> cls){
		return JSON.parseObject(data, cls);
	}
	public static <M> List<M> parseArray(String data,Class<M> cls){
		return JSON.parseArray(data, cls);
	}
}
