/*
 * Android AsyncTask whose result delivery can be switched off: after ignore(), onPostExecute skips
 * onPostExecuteSpecific, so no result handling runs.
 */
package com.torvoza.android.util;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

	private boolean ignore = false;
	
	@Override
	protected void onPostExecute(Result result) {
		if(!ignore){
			onPostExecuteSpecific(result);
		}
	}
	
	public void ignore(){
		ignore = true;
	}
	
	protected abstract void onPostExecuteSpecific(Result result);

}
