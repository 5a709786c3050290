/*
 * Stand-in for appcompat-v7's ActionBarActivity: a support-v4 FragmentActivity whose options menu
 * hands out items that implement SupportMenuItem, each carrying the action provider that the menu
 * XML names with app:actionProviderClass, so MenuItemCompat.getActionProvider(item) returns it.
 * The action bar itself is the framework one (getActionBar()).
 */
package android.support.v7.app;

import android.content.res.XmlResourceParser;
import android.support.v4.app.FragmentActivity;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.ActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ActionBarActivity extends FragmentActivity {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/** Action providers of the inflated menu items, by item id. */
	private final Map<Integer, ActionProvider> _actionProviders = new HashMap<Integer, ActionProvider>();
	private MenuInflater _menuInflater;

	/** The options menu reaches onCreateOptionsMenu wrapped, so its items are SupportMenuItems. */
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			menu = (Menu) wrap(menu, Menu.class);
		}
		return super.onCreatePanelMenu(featureId, menu);
	}

	/** Inflates as the framework does, then creates the providers named by app:actionProviderClass. */
	@Override
	public MenuInflater getMenuInflater() {
		if (_menuInflater == null) {
			_menuInflater = new MenuInflater(this) {
				@Override
				public void inflate(int menuRes, Menu menu) {
					super.inflate(menuRes, menu);
					readActionProviders(menuRes, menu);
				}
			};
		}
		return _menuInflater;
	}

	private void readActionProviders(int menuRes, Menu menu) {
		XmlResourceParser parser = getResources().getXml(menuRes);
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
					continue;
				}
				int id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					// The attribute is matched by name in any namespace; appcompat reads
					// actionProviderClass only from the app's own namespace.
					if ("actionProviderClass".equals(parser.getAttributeName(i))) {
						ActionProvider provider = (ActionProvider) Class.forName(parser.getAttributeValue(i))
								.getConstructor(android.content.Context.class).newInstance(this);
						_actionProviders.put(id, provider);
						MenuItem item = menu.findItem(id);
						if (item != null) {
							item.setActionView(provider.onCreateActionView());
						}
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read action providers of menu " + menuRes, e);
		} finally {
			parser.close();
		}
	}

	/** A proxy of the framework menu or item: menu items come back as SupportMenuItems. */
	private Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(ActionBarActivity.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("getSupportActionProvider")) {
					return _actionProviders.get(((MenuItem) target).getItemId());
				}
				if (method.getName().equals("setSupportActionProvider")) {
					_actionProviders.put(((MenuItem) target).getItemId(), (ActionProvider) args[0]);
					return proxy;
				}
				Method own = method;
				if (!method.getDeclaringClass().isInstance(target)) {
					own = MenuItem.class.getMethod(method.getName(), method.getParameterTypes());
				}
				Object result;
				try {
					result = own.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				if (result == target) {
					return proxy;
				}
				if (result instanceof MenuItem && !(result instanceof SupportMenuItem)) {
					return wrap(result, SupportMenuItem.class);
				}
				return result;
			}
		});
	}
}
