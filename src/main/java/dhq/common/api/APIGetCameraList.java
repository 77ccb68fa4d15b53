/*
 * Fetches the camera list under a server folder path, serving it from the local ObjItemDBCache
 * when allowed and otherwise requesting it from the server and rewriting the cache. The
 * constructors normalise the path and derive a parent ID from its hash, and StartRequest then
 * reads the cache, builds a query, sends it through APIBase and parses the indexed keys of
 * mapResults into CameraItem objects. The three-backslash path is a public summary folder with
 * paging, search and sort taken from SystemSettings. Its cache expiry depends on the
 * "lastrefreshtime_publish" preference, which is written here after each successful fetch.
 */
package dhq.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.util.Log;

import dhq.common.data.CameraItem;
import dhq.common.data.EnumObjItemSortDirection;
import dhq.common.data.FuncResult;
import dhq.common.data.ObjItem;
import dhq.common.data.ObjItemDBCache;
import dhq.common.data.SystemSettings;
import dhq.common.util.ApplicationBase;
import dhq.common.util.LocalResource;
import dhq.common.util.PathUtil;
import dhq.common.util.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class APIGetCameraList extends APIBase<List<CameraItem>>{

	String mParentPath;
	int mPageSize;
	int mPageNum;
	long mShareID;
	long mParentID;
	boolean mIsFresh;
	Context mContext;

	public APIGetCameraList(Context ctx,long objid,long shareid,String parentPath,boolean isfresh,int pageSize,int pageNum)
	{
		// An empty path means the root, a single backslash. The parent ID is the path's hashCode,
		// so the same path always maps to the same cache parent.
		if(parentPath.equalsIgnoreCase(""))
		{
			parentPath="\\";
		}

		mParentPath=parentPath;
		mIsFresh=isfresh;
		mContext=ctx;
		mParentID = parentPath.hashCode();
		mShareID=shareid;
		
		mPageSize=pageSize;
		mPageNum=pageNum;
	}
	
	/**
	 * Without page arguments, mPageSize and mPageNum stay 0.
	 */
	public APIGetCameraList(Context ctx,long objid,long shareid,String parentPath,boolean isfresh)
	{
		
		if(parentPath.equalsIgnoreCase(""))
		{
			parentPath="\\";
		}
		else if(parentPath.endsWith("\\") && !parentPath.equals("\\"))
		{
			if(!parentPath.equals("\\\\") && !parentPath.equals("\\\\\\"))
				parentPath=parentPath.substring(0, parentPath.length()-1);
		}
		mParentPath=parentPath;
		mIsFresh=isfresh;
		mContext=ctx;
		mParentID = parentPath.hashCode();
		mShareID=shareid;
	}
	
	public void putKeyValue(String key,String value)
	{
		super.putKeyValue(key, value);
	}
	
	/**
	 * Returns cached items unless a refresh is forced or the cache is empty or stale. Otherwise it
	 * queries the server, replaces this folder's cached children in one transaction and returns
	 * the parsed list. Result is false on a server status other than "0", a send failure or an
	 * exception.
	 */
	public FuncResult<List<CameraItem>> StartRequest() {
		FuncResult<List<CameraItem>> apiResult=new FuncResult<List<CameraItem>> ();
		
		ObjItemDBCache mCache=new ObjItemDBCache(mContext);
		if(!mIsFresh)
		{
			List<CameraItem> mListItem=mCache.GetCachedCameraItems(mParentPath);
			if(mListItem==null || mListItem.size()==0)
			{
				//do nothing, nothing is cached yet
			}
			else
			{
				// The public summary counts as fresh only while it holds at least 400 items and
				// was fetched within the last 24 hours (86,400,000 ms). With 350 items, or 25
				// hours after the last fetch, it falls through to a real request.
				if(mParentPath.equals("\\\\\\"))
				{
					long lastrefresh_publish=ApplicationBase.getInstance().getApplicationContext().getSharedPreferences("CameraFTP", Context.MODE_PRIVATE).getLong("lastrefreshtime_publish", 0);
					long cur=System.currentTimeMillis();
					if(mListItem.size() < 400 || (cur-lastrefresh_publish) >= 24*3600*1000)
					{
						//do nothing 						
					}
					else
					{
						apiResult.Result=true;
						apiResult.ObjValue=mListItem;
						mCache.Close();
						return apiResult;
					}
				}
				else
				{
					//ok, we have caches, so return it
					apiResult.Result=true;
					apiResult.ObjValue=mListItem;
					mCache.Close();
					return apiResult;
				}
			}
		}
		
		String baseurl=GetBaseUrlwithSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetCameras")));
		try
		{
			
			URI	reqUrl=new URI(baseurl);
			
			// The default query lists only direct children.
			String query = "recursive=0&parentpath="+ java.net.URLEncoder.encode(mParentPath, "utf-8") +"&fetchMethod=0";
			
			if(mParentPath.equals("\\\\\\")) //special folder: all publish summery
			{
				super.GetBaseUrlwithNoSession(ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_GetCameras")));
				query = "recursive=1&parentpath="+java.net.URLEncoder.encode("\\", "utf-8")+
				"&fetchMethod=0"+
				"&publish=true"+
					"&page="+this.mPageNum+"&pagesize="+this.mPageSize+
					"&refresh=true";
				
				String search=SystemSettings.GetValueByKey("searchkey_public_cams");
				// The "0" prefix makes an empty setting parse as 0, and "05" parses as 5.
				int category=Integer.valueOf("0"+SystemSettings.GetValueByKey("category_public_cams"));
				String sort=SystemSettings.GetValueByKey("sortByUpload_public_cams");
				
				String sortdir=SystemSettings.GetValueByKey("SortDirect_public_cams");
				// When no sort direction is stored, Desc is saved and used, so later calls send it
				// too. Asc is sent as "0" and every other value as "1".
				if(sortdir.equalsIgnoreCase(""))
				{
					sortdir=EnumObjItemSortDirection.Desc.name();
					SystemSettings.SetValueByKey("SortDirect_public_cams", sortdir);
				}
				
				query +="&Search="+java.net.URLEncoder.encode(search, "utf-8")+"&Sort="+sort+"&Sortdir="+((EnumObjItemSortDirection.valueOf(sortdir)==EnumObjItemSortDirection.Asc)?"0":"1")+"&CatID="+category;
				
				mParentPath="\\\\\\";
			}
			else if(mParentPath.equals("\\\\"))
			{
				query = "recursive=1&parentpath="+ java.net.URLEncoder.encode(mParentPath, "utf-8") +"&fetchMethod=0";
			}
			
			Log.i("MsgTypeName.getListOK", "Real request!!");
			FuncResult<?> res=super.SendRequestToServer(reqUrl, null, query, null,null);
			if(res.Result)
			{
				String retValue = mapResults.get("RETURN_STATUS");
				// Any status other than "0", including a missing one, is a failure. When the
				// server sends an empty description, status "1" maps to the session-timeout text
				// and anything else to a folder-not-found message.
				if(retValue==null || !retValue.equalsIgnoreCase("0"))
				{
					apiResult.status=mapResults.get("RETURN_TOTAL");
					apiResult.Result=false;
					apiResult.status=retValue;
					if(mapResults.containsKey("RETURN_STATUSDESCR"))
					{
						String tmpvalue=mapResults.get("RETURN_STATUSDESCR");
						if(tmpvalue==null || tmpvalue.equals(""))
						{
							if("1".equals(retValue))
							{
								tmpvalue=ApplicationBase.getInstance().getResources().getString(LocalResource.getInstance().GetStringID("API_Descr_SessionTimeout"));
							}
							else
							{
								tmpvalue="Couldn't find this folder on server!";
							}
						}
						apiResult.Description=tmpvalue;
					}
				}
				else
				{		
					Context ctx=ApplicationBase.getInstance().getApplicationContext();
					if(ctx!=null)
					{
						ctx=ApplicationBase.getInstance().getApplicationContext();
						SharedPreferences.Editor spe=ctx.getSharedPreferences("CameraFTP", Context.MODE_PRIVATE).edit();
						// The publish timestamp written here is the one the cache check above
						// compares against the 24-hour limit.
						spe.putLong("lastrefreshtime", System.currentTimeMillis());
						if(mParentPath.equals("\\\\\\"))
							spe.putLong("lastrefreshtime_publish", System.currentTimeMillis());
						
						spe.commit();
					}
					// Without RETURN_OBJNAME_NUM the loop still reads indices 0 and 1.
					int totalChildItems=1;
					if(mapResults.containsKey("RETURN_OBJNAME_NUM"))
					{
						totalChildItems=StringUtil.StrToInt(mapResults.get("RETURN_OBJNAME_NUM"));
					}
					List<CameraItem> mListItem=new ArrayList<CameraItem>();
					
					Date lastRefreshTime = new Date();
					
					long parentObjID = mParentID;
					long parentShareID = mShareID;
					String parentObjPath = mParentPath;
					// Old children of this folder are deleted before the new ones are inserted, so
					// items the server no longer returns disappear from the cache.
					mCache.DeleteCachedItem(parentObjID, parentShareID, parentObjPath);
					
					mCache.BeginTransaction();
					
					int index=0;
					// The bound is inclusive. Index 0 uses unsuffixed keys and usually describes
					// the parent itself, while index i reads keys ending in "_i", for example
					// RETURN_OBJPATH_3.
					for(index=0;index<=totalChildItems;index++)
					{
						// A cancel stops parsing, and the list holds the items read so far.
						if(this.mIProgressHandler!=null && this.mIProgressHandler.IfCancelled())
							break;
						
						String consurfix="";
						if(index==0) //this is the 1st item, it's our parent ojbect, so don't add consurfix
							consurfix="";
						else
							consurfix="_"+index; //for others item, we need add consurfix
						
						String objPath=mapResults.get("RETURN_OBJPATH"+consurfix);
						if(objPath!=null)
						{
							// Empty paths and the parent folder itself, with or without a trailing
							// backslash, are skipped so only children are stored.
							if(objPath.equalsIgnoreCase(""))
								continue;
							else if(objPath.compareToIgnoreCase(mParentPath)==0 || objPath.compareToIgnoreCase(mParentPath+"\\")==0)
								continue;
							
							if(objPath.endsWith("\\"))
								objPath=objPath.substring(0,objPath.length()-1);
							
							String objName="";
							// A missing name concatenates to "null". When the path does not end
							// with the name, the last path segment is used instead.
							objName+=mapResults.get("RETURN_OBJNAME"+consurfix);
							
							if(!objPath.endsWith(objName))
							{
								objName=PathUtil.GetThisName(objPath);
							}
							CameraItem item=new CameraItem();
							item.ObjID=StringUtil.StrToLong(mapResults.get("RETURN_OBJID"+consurfix));
							item.ObjName=objName;
							item.ObjPath=objPath;
							item.ObjType=StringUtil.StrToInt(mapResults.get("RETURN_OBJTYPE"+consurfix));
							item.ObjSize=StringUtil.StrToLong(mapResults.get("RETURN_OBJSIZE"+consurfix));
							item.SubFilesCount=StringUtil.StrToInt(mapResults.get("RETURN_SUBFILESCOUNT"+consurfix));
							item.SubFoldersCount=StringUtil.StrToInt(mapResults.get("RETURN_SUBFOLDERSCOUNT"+consurfix));
							
							item.ModifyTime=StringUtil.StrToDate(mapResults.get("RETURN_MODIFYTIME"+consurfix));
							item.ShareID=StringUtil.StrToLong(mapResults.get("RETURN_SHAREID"+consurfix));
							item.Permission=StringUtil.StrToInt(mapResults.get("RETURN_PERMISSIONID"+consurfix));
							item.CreatorID=StringUtil.StrToLong(mapResults.get("RETURN_CREATEID"+consurfix));
							item.CreateTime=StringUtil.StrToDate(mapResults.get("RETURN_CREATETIME"+consurfix));
							
							item.SourceType=mapResults.get("RETURN_FILEFORMAT"+consurfix);
							item.ExternalHost=mapResults.get("RETURN_LIVEEXTERNALHOST"+consurfix);							
							item.LiveViewUrl1=mapResults.get("RETURN_LIVEWIEWURL1"+consurfix);
							item.LiveViewUrl2=mapResults.get("RETURN_LIVEWIEWURL2"+consurfix);
							item.LiveViewUrl3=mapResults.get("RETURN_LIVEWIEWURL3"+consurfix);
							item.LiveViewUrl4=mapResults.get("RETURN_LIVEWIEWURL4"+consurfix);
							
							item.HardWareId=mapResults.get("RETURN_HarewareID"+consurfix);
							
							item.Description=mapResults.get("RETURN_DESCR"+consurfix);
							
							item.UpVote=StringUtil.StrToInt(mapResults.get("RETURN_UPVOTE"+consurfix));
							item.viewNum=StringUtil.StrToInt(mapResults.get("RETURN_VIEWS"+consurfix));
							
							
							String tmpvalue="";
							tmpvalue=mapResults.get("RETURN_CAMREALSTATUS"+consurfix);
							if(tmpvalue==null)
								tmpvalue="0";
							item.camStatus=tmpvalue;							
							
							tmpvalue=mapResults.get("RETURN_CAMLIVEVIEWING"+consurfix);
							if(tmpvalue==null)
								tmpvalue="0";
							item.supportWebRTC=tmpvalue.equals("1")?true:false;
							
							//local file playback is always treated as supported
							item.supportHistoryLive=true;
							
							// Built before the summary folder forces supportWebRTC off, so it
							// keeps the server's live-view flag. For example, status "1", live
							// flag "1" and history support give "1_1_1".
							item.Md5Code=""+item.camStatus+"_"+tmpvalue+"_"+(item.supportHistoryLive?"1":"0");
							
							if(this.mParentPath.equals("\\\\\\")){
								item.supportWebRTC = false;
							}
							
							if(this.mParentPath.equals("\\\\\\"))
							{
								if("1".equalsIgnoreCase(mapResults.get("RETURN_ENABLECOMMENTS"+consurfix)))
									item.enableComment=true;
								else
									item.enableComment=false;
							}
							
							item.RefreshTime=lastRefreshTime;
							
							mListItem.add(item);
							mCache.InsertItem(item, this.mParentID);
						}
					}
					
					mCache.EndTransaction();
					// Ensures a row exists for the folder itself. A new row uses the path-hash ID
					// and is inserted under parent 0, while an existing row only gets its refresh
					// time updated.
					ObjItem thispath=mCache.GetSingleItemByPath(mParentPath);
					if(thispath==null)
					{
						ObjItem p=new ObjItem();
						p.ObjName=PathUtil.GetThisName(mParentPath);
						p.ObjID=mParentID;
						p.ShareID=mShareID;
						p.ObjPath=mParentPath;
						p.CreateTime=new Date();
						p.ModifyTime=new Date();
						p.RefreshTime=new Date();
						mCache.InsertItem(p, 0);
					}
					else
					{
						mCache.UpdateLastRefreshTime(thispath, mShareID, new Date());
					}

					apiResult.status=mapResults.get("RETURN_TOTAL");
					apiResult.Result=true;
					apiResult.ObjValue=mListItem;
				}
			}
			else
			{
				// The finally block still ends the transaction and closes the cache before this
				// return completes.
				apiResult.Result=false;
				apiResult.Description=res.Description;
				return apiResult;
			}
		}
		catch(URISyntaxException uex)
		{
			apiResult.status=mapResults.get("RETURN_TOTAL");
			apiResult.Result=false;
			apiResult.Description="Failed to connect DriveHQ";
			uex.printStackTrace();
		}
		catch(SQLException sex)
		{
			apiResult.Result=false;
			apiResult.Description=sex.getMessage();
			sex.printStackTrace();
		}
		catch(Exception ex)
		{
			apiResult.status=mapResults.get("RETURN_TOTAL");
			apiResult.Result=false;
			apiResult.Description=ex.getMessage();
			
		}
		finally
		{
			try
			{
				// Runs on every exit path, including when no transaction was begun, so any failure
				// here is caught and only printed.
				mCache.EndTransaction();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			mCache.Close();
		}
		mCache.Close();
		return apiResult;

	}

}
