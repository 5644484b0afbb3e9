/*
 * Makes a package's resources appear as a normal Context by wrapping a base context and answering
 * resource, asset, class-loader and package-name requests from a ContextSource. The constructor
 * copies the Resources and AssetManager from the source; the layout inflater and theme are built
 * lazily on first request and then cached in fields. The inflater is made by reflection on hidden
 * platform classes and is bound to this wrapper, so views it inflates look up resources through
 * the package. Every other service request goes to the base context.
 */
package com.elvorix.b.theme;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.elvorix.download.AppLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ThemedContext extends ContextWrapper {
	private AssetManager assets = null; //this为添加包的AssetManager 而不是宿主Activity的assets
	private Resources resources = null; //this为添加包的Resources 而不是宿主Activity的resources
	private LayoutInflater layoutInflater = null; //如果需要适用于UI风格
	private Resources.Theme theme = null; //皮肤主题
	/**
	 * Provides the Resources, ClassLoader and package name this wrapper reports; getClassLoader
	 * and getPackageName read it on every call rather than caching.
	 */
	private ContextSource contextSource = null;

	public ThemedContext(Context base, ContextSource contextSource) {
		super(base);
		this.contextSource = contextSource;
		// The source must be set first because resources are read from it, and assets must come
		// from those resources so that getAssets and getResources describe the same package.
		this.resources = this.contextSource.getResources();
		this.assets = this.resources.getAssets();
	}

	/**
	 * 释放持有的资源、LayoutInflater与主题
	 */
	private void release() {
		assets = null;
		resources = null;
		layoutInflater = null;
		theme = null;
		if (contextSource != null) {
			// The source is released before the reference is dropped, so its own held objects are
			// let go as well.
			contextSource.release();
		}
		contextSource = null;
	}

	public final ContextSource getContextSource() {
		return contextSource;
	}

	// 通过反射创建PhoneLayoutInflater
	private void createPhoneLayoutInflater() {
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName("com.android.internal.policy.PhoneLayoutInflater");
			Constructor<?> constructor = clazz.getConstructor(new Class[] {
					Context.class });
			// Binds the inflater to the base context rather than this wrapper, so its views would
			// see the base context's resources; any reflection failure is logged and leaves
			// layoutInflater as it was.
			layoutInflater = (LayoutInflater) constructor.newInstance(this.getBaseContext());
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			AppLog.debug("getLayoutInflaterByLayoutInflater NoSuchMethodException " + e.toString());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			AppLog.debug("getLayoutInflaterByLayoutInflater ClassNotFoundException " + e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			AppLog.debug("getLayoutInflaterByLayoutInflater IllegalAccessException " + e.toString());
		} catch (InstantiationException e) {
			e.printStackTrace();
			AppLog.debug("getLayoutInflaterByLayoutInflater InstantiationException " + e.toString());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			AppLog.debug("getLayoutInflaterByLayoutInflater InvocationTargetException " + e.toString());
		}
	}

	@Override
	public final AssetManager getAssets() {
		return assets;
	}

	/** 获取资源包三方包的ClassLoader
	* @see android.content.ContextWrapper#getClassLoader()
	*/
	@Override
	public final ClassLoader getClassLoader() {
		return contextSource.getClassLoader();
	}

	/**
	  * @see android.content.ContextWrapper#getPackageName()
	*/
	@Override
	public final String getPackageName() {
		return contextSource.getPackageName();
	}

	/**
	 * @see android.content.ContextWrapper#getResources()
	 */
	@Override
	public final Resources getResources() {
		return resources;
	}

	/**
	* 对LAYOUT_INFLATER_SERVICE返回自定义的LayoutInflater
	*/
	@Override
	public final Object getSystemService(String name) {
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			// A built inflater is cached and reused; while it is null, creation is tried again on
			// every request.
			if (layoutInflater == null) {
				try {
					Class<?> clazz = Class.forName("com.android.internal.policy.PolicyManager");
					Method method = clazz.getMethod("makeNewLayoutInflater", Context.class);
					// A static factory, hence the null receiver; passing this wrapper makes
					// inflated views resolve resources, classes and theme through it.
					layoutInflater = (LayoutInflater) method.invoke(null, this);
				} catch (ClassNotFoundException e) { //PolicyManager不存在时改用PhoneLayoutInflater
					try {
						@SuppressWarnings("rawtypes")
						Class clazz = Class.forName("com.android.internal.policy.PhoneLayoutInflater");
						Constructor<?> constructor = clazz.getConstructor(new Class[] {
								Context.class });
						layoutInflater = (LayoutInflater) constructor.newInstance(this);
					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
						AppLog.debug("getLayoutInflaterByLayoutInflater NoSuchMethodException " + e1.toString());
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
						AppLog.debug("getLayoutInflaterByLayoutInflater ClassNotFoundException " + e1.toString());
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
						AppLog.debug("getLayoutInflaterByLayoutInflater IllegalAccessException " + e1.toString());
					} catch (InstantiationException e1) {
						e1.printStackTrace();
						AppLog.debug("getLayoutInflaterByLayoutInflater InstantiationException " + e1.toString());
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
						AppLog.debug("getLayoutInflaterByLayoutInflater InvocationTargetException " + e1.toString());
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// If both reflective paths fail, the base context's own inflater is returned instead.
			if (layoutInflater != null) {
				return layoutInflater;
			}
		}
		return super.getSystemService(name);
	}

	/** The style resource specifying the theme
	* @see android.content.ContextWrapper#getTheme()
	*/
	@Override
	public final Resources.Theme getTheme() {
		if (theme != null) {
			return theme;
		}
		// Created once from the package resources with no style applied yet, then the same Theme
		// is returned on every later call.
		theme = resources.newTheme();
		return theme;
	}

}
