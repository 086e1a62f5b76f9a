/*
 * Wraps each server call as an AsyncTask. doInBackground builds a GET request to
 * MPContext.ServerUrl plus a script name, adds short one-letter query parameters, and hands the
 * response text to the matching parser. onPostExecute passes the result to a public delegate field
 * on the UI thread. Each public method starts its task only when its delegate is set, so callers
 * assign the delegate first; with none set the call does nothing. No exception reaches the caller:
 * any failure yields a fresh result with HasError and a localized communication-error message.
 */
package com.lanleria.xquestbase.online;

import android.os.AsyncTask;

import com.lanleria.common.common.RestClient;
import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.common.XQRes2;
import com.lanleria.xquestbase.online.Entity.DeleteDownloadResult;
import com.lanleria.xquestbase.online.Entity.GetLevelResult;
import com.lanleria.xquestbase.online.Entity.InfoMessagesResult;
import com.lanleria.xquestbase.online.Entity.ListLevelsResult;
import com.lanleria.xquestbase.online.Entity.LoginResult;
import com.lanleria.xquestbase.online.Entity.RateLevelResult;
import com.lanleria.xquestbase.online.Entity.RegisterResult;
import com.lanleria.xquestbase.online.Entity.UpdatePlayerResult;
import com.lanleria.xquestbase.online.Parser.DeleteDownloadParser;
import com.lanleria.xquestbase.online.Parser.GetLevelParser;
import com.lanleria.xquestbase.online.Parser.InfoMessagesParser;
import com.lanleria.xquestbase.online.Parser.ListLevelsParser;
import com.lanleria.xquestbase.online.Parser.LoginParser;
import com.lanleria.xquestbase.online.Parser.RateLevelParser;
import com.lanleria.xquestbase.online.Parser.RegisterParser;
import com.lanleria.xquestbase.online.Parser.UpdatePlayerParser;

public class MPClient {
	/**
	 * Called on the UI thread with the parsed login result, or with an error result when the
	 * request or parsing threw.
	 */
	public interface LoginCompletedDelegate {
		void LoginCompleted(LoginResult result);
	}
	
	private class LoginTask extends AsyncTask<Void, Void, LoginResult> {
		@Override
		protected LoginResult doInBackground(Void... params) {
			// Created up front so the catch block has an object to mark. If Execute or the parser
			// throws, this empty result is returned with the error fields set.
			LoginResult res = new LoginResult();
			
			try {
				RestClient client = new RestClient(MPContext.ServerUrl + "gamelogin.php");
				
				client.AddParam("d", MPContext.DeviceId);
				client.AddParam("a", MPContext.AppVersion);
				client.AddParam("o", MPContext.OsVersion);
				// The "e" flag is sent only for the paid app version; free versions omit the
				// parameter entirely.
				if(XQContext.isPaidAppVersion)
						client.AddParam("e", "1");
				// The current time in milliseconds makes each request URL differ from earlier ones
				// with the same other parameters.
				client.AddParam("x", System.currentTimeMillis()+"");
				
				client.Execute(RestClient.RequestMethod.GET);
				
				// On success the parser's object replaces the default one entirely, so its
				// HasError and message come from the parser.
				res = LoginParser.ParseResult(client.getResponseAsString());
			} catch (Exception e) {
				res.HasError = true;
				res.ErrorMessage = XQRes2.getString(R.string.omCommunicationError);
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(LoginResult result) {
			// Checked again on completion because the field may have been cleared while the
			// request ran; the result is then dropped.
			if(LoginCompleted!=null)
				LoginCompleted.LoginCompleted(result);
		}
	}
	
	/**
	 * Must be assigned before Login; Login with a null delegate starts no request.
	 */
	public LoginCompletedDelegate LoginCompleted;
	public void Login() {
		// A new task is made for each call, because an AsyncTask instance can only be executed
		// once.
		if(LoginCompleted!=null)
			new LoginTask().execute();
	}
	
	public interface RegisterCompletedDelegate {
		void RegisterCompleted(RegisterResult result);
	}
	
	/**
	 * Sends the nickname from params[0]. The keys differ from login: here "t" carries the OS
	 * version and "v" the app version.
	 */
	private class RegisterTask extends AsyncTask<String, Void, RegisterResult> {
		@Override
		protected RegisterResult doInBackground(String... params) {
			RegisterResult res = new RegisterResult();
			
			try {
				RestClient client = new RestClient(MPContext.ServerUrl + "createplayer.php");
				client.AddParam("d", MPContext.DeviceId);
				client.AddParam("n", params[0]);
				client.AddParam("t", MPContext.OsVersion);
				client.AddParam("v", MPContext.AppVersion);
				client.AddParam("x", System.currentTimeMillis()+"");
				
				client.Execute(RestClient.RequestMethod.GET);
				
				res =  RegisterParser.ParseResult(client.getResponseAsString());
			} catch (Exception e) {
				res.HasError = true;
				res.ErrorMessage = XQRes2.getString(R.string.omCommunicationError);
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(RegisterResult result)
		{
			if(RegisterCompleted!=null)
				RegisterCompleted.RegisterCompleted(result);
		}
	}
	
	public RegisterCompletedDelegate RegisterCompleted;
	/**
	 * The nickname is passed as the task's only parameter and read back as params[0].
	 */
	public void Register(String nickname) {
		if(RegisterCompleted!=null)
			new RegisterTask().execute(nickname);
	}
	
	public interface UpdatePlayerCompletedDelegate {
		void UpdatePlayerCompleted(UpdatePlayerResult result);
	}
	
	private class UpdatePlayerTask extends AsyncTask<String, Void, UpdatePlayerResult> {
		@Override
		protected UpdatePlayerResult doInBackground(String... params) {
			UpdatePlayerResult res = new UpdatePlayerResult();
			
			try {
				RestClient client = new RestClient(MPContext.ServerUrl + "updateplayer.php");
				
				// params[0] is the player id and params[1] the new nickname; this order must match
				// the execute call in UpdatePlayer.
				client.AddParam("i", params[0]);
				client.AddParam("n", params[1]);
				client.AddParam("x", System.currentTimeMillis()+"");
				
				client.Execute(RestClient.RequestMethod.GET);
				
				res =  UpdatePlayerParser.ParseResult(client.getResponseAsString());
			} catch (Exception e) {
				res.HasError = true;
				res.ErrorMessage = XQRes2.getString(R.string.omCommunicationError);
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(UpdatePlayerResult result)
		{
			if(UpdatePlayerCompleted!=null)
				UpdatePlayerCompleted.UpdatePlayerCompleted(result);
		}
	}
	
	public UpdatePlayerCompletedDelegate UpdatePlayerCompleted;
	/**
	 * The player id is passed in explicitly rather than taken from MPContext, unlike the level
	 * calls.
	 */
	public void UpdatePlayer(String playerId, String newNick) {
		if(UpdatePlayerCompleted!=null)
			new UpdatePlayerTask().execute(playerId, newNick);
	}
	
	public interface InfoMessagesCompletedDelegate {
		void InfoMessagesCompleted(InfoMessagesResult result);
	}
	
	private class InfoMessagesTask extends AsyncTask<Integer, Void, InfoMessagesResult> {
		@Override
		protected InfoMessagesResult doInBackground(Integer... params) {
			InfoMessagesResult res = new InfoMessagesResult();
			
			try {
				RestClient client = new RestClient(MPContext.ServerUrl + "infomessages.php");
				
				// The boxed messageId is sent as decimal text, for example 7 becomes "7".
				client.AddParam("m", String.valueOf(params[0]));
				client.AddParam("x", System.currentTimeMillis()+"");
				
				client.Execute(RestClient.RequestMethod.GET);
			
				res =  InfoMessagesParser.ParseResult(client.getResponseAsString());
			} catch (Exception e) {
				res.HasError = true;
				res.ErrorMessage = XQRes2.getString(R.string.omCommunicationError);
			}
			
			return res;
 		}
		
		@Override
		protected void onPostExecute(InfoMessagesResult result) {
			if(InfoMessagesCompleted!=null)
				InfoMessagesCompleted.InfoMessagesCompleted(result);
		}
	}
	
	public InfoMessagesCompletedDelegate InfoMessagesCompleted;
	/**
	 * The int is autoboxed into the task's Integer parameter.
	 */
	public void GetInfoMessages(int messageId) {
		if(InfoMessagesCompleted!=null)
			new InfoMessagesTask().execute(messageId);
	}
	
	public interface ListLevelsCompletedDelegate {
		void ListLevelsCompleted(ListLevelsResult result);
	}
	
	private class ListLevelsTask extends AsyncTask<String, Void, ListLevelsResult> {
		@Override
		protected ListLevelsResult doInBackground(String... params) {
			ListLevelsResult res = new ListLevelsResult();
			
			try {
				RestClient client = new RestClient(MPContext.ServerUrl + "listlevels.php");
				
				// MPContext.PlayerId and AppVersion are read when the task runs in the background,
				// not when ListLevels is called.
				client.AddParam("p", MPContext.PlayerId);
				client.AddParam("v", MPContext.AppVersion);
				// "k" is set to "1" only for the paid version.
				if(XQContext.isPaidAppVersion)
					client.AddParam("k", "1");
				client.AddParam("x", System.currentTimeMillis()+"");
				
				client.Execute(RestClient.RequestMethod.GET);
	
				res =  ListLevelsParser.ParseResult(client.getResponseAsString());
			} catch (Exception e) {
				res.HasError = true;
				res.ErrorMessage = XQRes2.getString(R.string.omCommunicationError);
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(ListLevelsResult result)
		{
			if(ListLevelsCompleted!=null)
				ListLevelsCompleted.ListLevelsCompleted(result);
		}
	}
	
	public ListLevelsCompletedDelegate ListLevelsCompleted;
	public void ListLevels() {
		// Runs with no parameters; the request is built only from MPContext and XQContext.
		if(ListLevelsCompleted!=null)
			new ListLevelsTask().execute();
	}
	
	public interface GetLevelCompletedDelegate {
		void GetLevelCompleted(GetLevelResult result);
	}
	
	private class GetLevelTask extends AsyncTask<String, Void, GetLevelResult> {
		@Override
		protected GetLevelResult doInBackground(String... params) {
			GetLevelResult res = new GetLevelResult();
			
			try {
				RestClient client = new RestClient(MPContext.ServerUrl + "getlevel.php");
				
				// The player id goes under "y" and the level id from params[0] under "j". "d" here
				// is the paid flag, while in login "d" carries the device id.
				client.AddParam("y", MPContext.PlayerId);
				client.AddParam("j", params[0]);
				if(XQContext.isPaidAppVersion)
					client.AddParam("d", "1");
				client.AddParam("x", System.currentTimeMillis()+"");
				
				client.Execute(RestClient.RequestMethod.GET);
				
				res =  GetLevelParser.ParseResult(client.getResponseAsString());
			} catch (Exception e) {
				res.HasError = true;
				res.ErrorMessage = XQRes2.getString(R.string.omCommunicationError);
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(GetLevelResult result)
		{
			if(GetLevelCompleted!=null)
				GetLevelCompleted.GetLevelCompleted(result);
		}
	}
	
	public GetLevelCompletedDelegate GetLevelCompleted;
	public void GetLevel(String levelId) {
		if(GetLevelCompleted!=null)
			new GetLevelTask().execute(levelId);
	}
	
	public interface RateLevelCompletedDelegate {
		void RateLevelCompleted(RateLevelResult result);
	}
	
	private class RateLevelTask extends AsyncTask<String, Void, RateLevelResult> {
		@Override
		protected RateLevelResult doInBackground(String... params) {
			RateLevelResult res = new RateLevelResult();
			
			try {
				RestClient client = new RestClient(MPContext.ServerUrl + "ratelevel.php");
				
				// Parameters arrive as strings in a fixed order: level id, rating, version.
				// RateLevel("L1", 4, 2) sends g=L1, h=4 and v=2, with the player id under "r".
				client.AddParam("r", MPContext.PlayerId);
				client.AddParam("g", params[0]);
				client.AddParam("h", params[1]);
				client.AddParam("v", params[2]);
				if(XQContext.isPaidAppVersion)
					client.AddParam("d", "1");
				client.AddParam("x", System.currentTimeMillis()+"");
				
				client.Execute(RestClient.RequestMethod.GET);
				
				res =  RateLevelParser.ParseResult(client.getResponseAsString());
			} catch (Exception e) {
				res.HasError = true;
				res.ErrorMessage = XQRes2.getString(R.string.omCommunicationError);
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(RateLevelResult result)
		{
			if(RateLevelCompleted!=null)
				RateLevelCompleted.RateLevelCompleted(result);
		}
	}
	
	public RateLevelCompletedDelegate RateLevelCompleted;
	public void RateLevel(String levelId, int rating, int version) {
		if(RateLevelCompleted!=null)
			new RateLevelTask().execute(levelId, rating + "", version + "");
	}
	
	public interface DeleteDownloadCompletedDelegate {
		void DeleteDownloadCompleted(DeleteDownloadResult result);
	}
	
	private class DeleteDownloadTask extends AsyncTask<String, Void, DeleteDownloadResult> {
		@Override
		protected DeleteDownloadResult doInBackground(String... params) {
			DeleteDownloadResult res = new DeleteDownloadResult();
			
			try {
				RestClient client = new RestClient(MPContext.ServerUrl + "deletedownload.php");
				
				// Uses the same keys as rating: "r" for the current player id and "g" for the
				// level id from params[0].
				client.AddParam("r", MPContext.PlayerId);
				client.AddParam("g", params[0]);
				client.AddParam("x", System.currentTimeMillis()+"");
				
				client.Execute(RestClient.RequestMethod.GET);
				
				res =  DeleteDownloadParser.ParseResult(client.getResponseAsString());
			} catch (Exception e) {
				res.HasError = true;
				res.ErrorMessage = XQRes2.getString(R.string.omCommunicationError);
			}
			
			return res;
		}
		
		@Override
		protected void onPostExecute(DeleteDownloadResult result)
		{
			if(DeleteDownloadCompleted!=null)
				DeleteDownloadCompleted.DeleteDownloadCompleted(result);
		}
	}
	
	public DeleteDownloadCompletedDelegate DeleteDownloadCompleted;
	public void DeleteDownload(String levelId) {
		// With no DeleteDownloadCompleted delegate set, the call starts nothing and no request is
		// sent.
		if(DeleteDownloadCompleted!=null)
			new DeleteDownloadTask().execute(levelId);
	}
}
