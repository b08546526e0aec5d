/*
 * Base service that lets callers reach a running subclass instance asynchronously. runAsync starts
 * the service, binds without the auto-create flag, passes the instance taken from the binder to an
 * observer and unbinds at once. getAsyncControl wraps this in a dynamic proxy, so calls on a
 * void-only interface are replayed on the service once it is bound. stopSelf takes the same path
 * after checking the running-services list.
 */
package com.torvoza.android.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.fenvilix.torvoza.api.utils.Observer;
import com.torvoza.android.Application;
import com.torvoza.android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Service extends android.app.Service {

	private final IBinder binder = new LocalBinder();

	/**
	 * Returns the outer instance, so a connection in the same process can cast the binder and call
	 * the service directly.
	 */
	private class LocalBinder extends Binder {
		Service getService() {
			return Service.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	
	/**
	 * Scans every running service the ActivityManager reports and matches on the fully qualified
	 * class name, returning true at the first match.
	 */
	protected static boolean running(Context context, Class<? extends android.app.Service> clazz) {
		boolean result = false;
		
		ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (clazz.getName().equals(service.service.getClassName())) {
				result = true;
				break;
			}
		}
		return result;
	}

	protected static <S extends Service> void stopSelf(final Class<S> clazz){
		if(running(Application.get(), clazz)){
			runAsync(clazz, new Observer<S>(){
				@Override
				public void update(S service) {
					service.stopSelf();
				}
			});
		}
	}
	
	protected static <S extends Service> void runAsync(Class<S> serviceClass, final Observer<S> observer) {

		final Context appContext = Application.get();

		// Ensure the service is running
		Intent intent = new Intent(appContext, serviceClass);
		// The service is started first because bindService with flags of 0 does not create it;
		// starting it also keeps it alive after the unbind below.
		appContext.startService(intent);

		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// tear down anything that we need to tear down when the service
				// disconnects
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				@SuppressWarnings("unchecked")
				S service = (S) (((LocalBinder) binder).getService());
				// The observer needs no connection once it has the service, which was started and
				// keeps running after the unbind.
				appContext.unbindService(this);
				observer.update(service);
			}
		};
		appContext.bindService(intent, connection, 0);
	}

	protected static <C, S extends Service> C getAsyncControl(final Class<C> controlInterface, final Class<S> serviceClass) {
		// These asserts check the interface contract only when assertions are enabled. Methods
		// must return void because invoke returns null before the real call runs.
		assert controlInterface.isInterface() : controlInterface.getName() + " MUST be an interface";
		assert controlInterface.isAssignableFrom(serviceClass) : serviceClass.getName() + " MUST implement "
				+ controlInterface.getName();
		assert allMethodsReturnVoid(controlInterface) : "Found methods that do not return void "
				+ "in service async control interface: " + controlInterface.getName();

		Context context = Application.get();

		@SuppressWarnings("unchecked")
		C proxy = (C) Proxy.newProxyInstance(context.getClassLoader(), new Class<?>[] { controlInterface },
				new InvocationHandler() {

					@Override
					public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
						Observer<S> controlExecutor = new Observer<S>() {
							@Override
							public void update(final S control) {
								try {
									method.invoke(control, args);
								} catch (Exception e) {
									Log.e("Error invoking service method: " + method.getName(),e);
								}
							}
						};

						Service.<S> runAsync(serviceClass, controlExecutor);

						return null;
					}
				});
		return proxy;
	}
		
	private static boolean allMethodsReturnVoid(Class<?> controlInterface) {
		boolean result = true;
		
		// getMethods also returns inherited public methods, so methods from superinterfaces must
		// return void as well.
		for(Method method : controlInterface.getMethods()){
			if(!method.getReturnType().equals(Void.TYPE)){
				result = false;
				break;
			}
		}
		
		return result;
	}	
}
