/*
 * Wraps one core object built from an Android activity and a configuration, and delegates nearly
 * all public calls to it: notification listeners, login data, friends, views, language, telemetry
 * and page navigation. Construction must finish before any other call, because every method goes
 * through the core created there.
 */
package com.lansarix.api;

import _O.e.u;
import _O.f.a;
import _O.f.b;
import _O.f.c;
import _O.f.e;
import _O.f.f;

import android.app.Activity;
import android.view.View;

import com.lansarix.api.notification.OriginNotificationListener;
import com.lansarix.api.notification.OriginNotificationListenerEntry;
import com.lansarix.api.telemetry.TelemetryListener;

import java.util.List;
import java.util.Map;

public class Origin
{
	private final ActivityCallbacks activityCallbacks;
	private final u core;

	public Origin( final Activity activity, final OriginConfiguration configuration )
	{
		super();
		final e helpere = new e();
		final f helperf = new f();
		new a();
		final c helperc = new c();
		new b();

		core = new u( activity, configuration, helperf, helpere, helperc );

		// Callbacks are fetched once at construction, so getActivityInterface hands back this same
		// object each time.
		activityCallbacks = core.a();
	}

	public Origin( final Activity activity, final String applicationId )
	{
		// Builds a default configuration carrying only the given application id, then runs the
		// full constructor.
		this( activity, new OriginConfiguration().setApplicationId( applicationId ) );
	}

	public OriginNotificationListenerEntry addNotificationListener( final OriginNotificationListener listener )
	{
		return core.a( listener );
	}

	public OriginNotificationListenerEntry addNotificationListener( final Class interfaceClass, final OriginNotificationListener listener )
	{
		return core.a( interfaceClass, listener );
	}

	/**
	 * The flag is forwarded unchanged to the core, which decides whether cookies are cleared along
	 * with the login data.
	 */
	public void deleteLoginData( final boolean clearCookies )
	{
		core.b( clearCookies );
	}

	public ActivityCallbacks getActivityInterface()
	{
		return activityCallbacks;
	}

	public List getCachedFriendsList()
	{
		return core.A();
	}

	public Map getLoginDetails()
	{
		return core.z();
	}

	public View getViewElement( ViewMode mode )
	{
		return core.a( mode );
	}

	public ViewMode getViewState()
	{
		return core.y();
	}

	public boolean isInitialised()
	{
		return core.C();
	}

	public void refresh()
	{
		// Reloads through a JavaScript URL on the object returned by core.l(), passing true to
		// location.reload.
		core.l().loadUrl( "javascript:window.location.reload( true )" );
	}

	public void refreshFriendsList()
	{
		core.B();
	}

	public void setLanguage( String language )
	{
		core.e( language );
	}

	public void setTelemetryListener( TelemetryListener listener )
	{
		core.a( listener );
	}

	public void showView( ViewMode mode )
	{
		core.b( mode );
	}

	public void showExpandedPage( String page )
	{
		core.f( page );
	}
}
