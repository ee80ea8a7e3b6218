/*
 * Fragment helpers, plus unit conversions and package-info lookups. getFm picks a usable
 * FragmentManager from a fragment, an activity or a manager. Every attach and attach2Backstack
 * overload funnels into the nine-argument attach. That method either replaces into a container on
 * the back stack, or reuses fragments already in the manager that share the tag: it hides the
 * visible ones and shows or adds the requested fragment. A call that gets past its null check ends
 * with one commitAllowingStateLoss.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class FragUtils
{
	public static final String TAG = FragUtils.class.getSimpleName();
	
	/**
	 * Returns null for null input, a fragment that is not resumed, a finishing activity or a
	 * destroyed manager.
	 */
	public static FragmentManager getFm(Object context)
	{
		FragmentManager fm = null;
		if(context!=null)
		{
			if(context instanceof Fragment)
			{
				final Fragment frag = (Fragment)context;
				if (frag.isResumed())
				{
					fm = frag.getChildFragmentManager();// 获取Fragment的子FragmentManager
				}
			}
			
			if(context instanceof FragmentActivity)
			{
				final FragmentActivity act = (FragmentActivity)context;
				if (!act.isFinishing())
				{
					fm = act.getSupportFragmentManager();// 获取Activity的FragmentManager
				}
			}
			
			if(context instanceof FragmentManager)
			{
				fm = (FragmentManager)context;
				if(fm.isDestroyed())
				{
					fm = null;
				}
			}
		}
		return fm;
	}
	
	public static void attach(FragmentManager fm, Fragment frag, String tag)
	{
		// Passes id -1 and no animations through the six-argument overload, so the fragment is
		// added without a container and not on the back stack.
		attach(fm,frag,-1, tag, -1, -1);
	}
	
	public static void attach(FragmentManager fm, Fragment frag, int id, String tag)
	{
		attach(fm, frag, id, tag, -1, -1, -1, -1, false);
	}
	
	public static void attach(FragmentManager fm, Fragment frag, int id, String tag, int inAnim, int outAnim)
	{
		attach(fm, frag, id, tag, inAnim, outAnim, -1, -1, false);
	}
	
	public static void attach(FragmentManager fm, Fragment frag, int id, String tag, boolean isAdd2backStack)
	{
		attach(fm, frag, id, tag, -1, -1, -1, -1, isAdd2backStack);
	}
	
	public static void attach2Backstack(FragmentManager fm, Fragment frag, String tag)
	{
		attach(fm,frag,-1, tag, -1, -1, -1, -1, true);
	}
	
	public static void attach2Backstack(FragmentManager fm, Fragment frag, int id, String tag)
	{
		attach(fm, frag, id, tag, -1, -1, -1, -1, true);
	}
	
	public static void attach2Backstack(FragmentManager fm, Fragment frag, int id, String tag, int inAnim, int outAnim)
	{
		attach(fm, frag, id, tag, inAnim, outAnim, -1, -1, true);
	}
	
	/**
	 * The flag is passed through as given, so false here takes the tag-reuse path rather than the
	 * back stack.
	 */
	public static void attach2Backstack(FragmentManager fm, Fragment frag, int id, String tag, boolean isAdd2backStack) 
	{
		attach(fm, frag, id, tag, -1, -1, -1, -1, isAdd2backStack);
	}
	
	public static void attach2Backstack(FragmentManager fm, Fragment frag, int id, String tag, int inAnim, int outAnim, int inAmin1, int outAnim1)
	{
		attach(fm, frag, id, tag, inAnim, outAnim, inAmin1, outAnim1, true);
	}
	
	/**
	 * @param frag frag不可为空
	 * @param tag tag不可为空
	 * @param id 为-1时不指定容器
	 * @param inAnim 小于0则为0
	 * @param outAnim 小于0则为0
	 * @param inAmin1 小于0则为0
	 * @param outAnim1 小于0则为0
	 */
	public static void attach(FragmentManager fm, Fragment frag, int id, String tag, int inAnim, int outAnim, int inAmin1, int outAnim1, boolean isAdd2backStack)
	{
		if(fm!=null&&frag!=null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			// Negative animation ids become 0, which means no animation for that slot.
			ft.setCustomAnimations(
					inAnim<0?0:inAnim,
					outAnim<0?0:outAnim,
					inAmin1<0?0:inAmin1,
					outAnim1<0?0:outAnim1);
			if(isAdd2backStack)
			{
				// Only with a container is the change a replace plus a back stack entry; with id
				// -1 the fragment is just added, no entry is recorded, and popBackStack cannot
				// undo it.
				if(id!=-1)
				{
					ft.replace(id, frag, tag);
					ft.addToBackStack(null);
				}else {
					ft.add(frag,tag);
				}
			}else {
				// 先查找内存中有没有跟frag的tag一样的
				ArrayList<Fragment> prevs = new ArrayList<Fragment>();
				// tag must be non-null on this path because every non-null fragment in the manager
				// is compared with tag.equals.
				List<Fragment> frags = fm.getFragments();
				if(frags!=null)
				{
					for(Fragment fragment : frags)
					{
						if(fragment!=null)
						{
							if(tag.equals(fragment.getTag()))
							{
								prevs.add(fragment);
							}
						}
					}
				}
				Fragment showFrag = null;
				Fragment hideFrag = null;
				if(frags!=null&&prevs.size()>0)
				{
					// 如果fm中有要替换的frag
					if(frags.contains(frag))
					{
						for(Fragment prev :prevs)
						{
							Fragment[] results = isShowFrag(ft, prev, frag,showFrag, hideFrag);
							if(results[0]!=null)
							{
								showFrag = results[0];
							}
							if(results[1]!=null)
							{
								hideFrag = results[1];
							}
						}
					}else {
						// 隐藏掉复用的frag
						for(Fragment prev: prevs)
						{
							if(prev!=null)
							{
								if(!prev.isHidden())
								{
									ft.hide(prev);
								}
							}
						}
					}
				}
				
				// When neither is recorded, the helper attach shows frag if it is already added or
				// adds it; when only a hidden match is recorded it is shown; when showFrag is set,
				// frag is already visible and is left as is.
				if(showFrag==null&&hideFrag==null)
				{
					attach(ft,frag, tag,id);
				}else if(showFrag==null&&hideFrag!=null){
					ft.show(hideFrag);
				}
			}
			try
			{
				// An IllegalStateException from the commit is printed and swallowed, so a failed
				// commit leaves the screen unchanged without telling the caller.
				ft.commitAllowingStateLoss();
			}catch(IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * @param prev
	 * @param frag
	 * @param showPrevFrag
	 * @param hidePrevFrag
	 * @return Fragment[0]:show,Fragment[1]:hide
	 */
	static Fragment[] isShowFrag(FragmentTransaction ft,Fragment prev,Fragment frag,Fragment showPrevFrag,Fragment hidePrevFrag)
	{
		// result[0] is prev when it is frag and visible, and result[1] when it is frag and hidden;
		// each is filled only if the caller has not recorded one already, and visible fragments
		// other than frag are hidden on ft.
		Fragment[] result = new Fragment[2];
		if(prev!=null)
		{
			if(prev.isHidden())
			{
				// 隐藏
				if(prev==frag)
				{
					if(hidePrevFrag==null)
					{
						result[1] = prev;
					}
				}
			}else{
				// 显示
				if(prev==frag)
				{
					if(showPrevFrag==null)
					{
						result[0] = prev;
					}
				}else {
					ft.hide(prev);
				}
			}
		}
		return result;
	}
	
	static void attach(FragmentTransaction ft, Fragment frag, String tag, int containerid)
	{
		if(frag.isAdded())
		{
			ft.show(frag);
		}else {
			if (containerid!=-1)
			{
				// 先将frag从原管理器中移除，再添加到容器
				removeFragmentManager(frag);
				ft.add(containerid, frag, tag);
			} else {
				removeFragmentManager(frag);
				ft.add(frag, tag);
			}
		}
	}
	
	static void removeFragmentManager(Fragment frag)
	{
		FragmentManager fm = frag.getFragmentManager();
		if (fm != null)
		{
			fm.beginTransaction().remove(frag).commitAllowingStateLoss();
		}
	}
	
	public static  int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for non-negative values: 15 px at
		// density 2.0 gives 7.5 + 0.5 = 8.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dipValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which the cast turns into 15.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue)
	{
		// scaledDensity also reflects the user's font size setting, unlike density.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(Context context, float spValue)
	{
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
	
	public static void popBackStack(Activity act,FragmentManager fm)
	{
		if(act!=null&&fm!=null)
		{
			// With no back stack entries left, the back action closes the activity instead.
			int count = fm.getBackStackEntryCount();
			if(count>0)
			{
				fm.popBackStack();
			}else{
				act.finish();
			}
		}
	}
	
	public static int getAppVersionCode(Context context)
	{
		// Falls back to 0 when the package is not found; getAppVersionName falls back to "1.0" and
		// getAppName to a fixed label.
		int versionCode = 0;
		try
		{
			// 获取packagemanager的实例
			PackageManager pm = context.getPackageManager();
			PackageInfo          pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return versionCode;
	}
	
	public static String getAppVersionName(Context context)
	{
		String versionName = "1.0";
		try
		{
			// 获取packagemanager的实例
			PackageManager pm = context.getPackageManager();
			PackageInfo          pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return versionName;
	}
	
	public static String getAppName(Context context)
	{
		String appName = "淘淘金";
		try
		{
			// 获取packagemanager的实例
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
			appName = (String) pm.getApplicationLabel(appInfo);
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return appName;
	}
	
}
