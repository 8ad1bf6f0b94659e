/*
 * Spinner that shows its prompt in the closed view until the user picks an item. setAdapter wraps
 * the given adapter in a dynamic proxy. The proxy's handler forwards every SpinnerAdapter call to
 * the real adapter, except getView with a negative position, which returns an inflated
 * spinner_item holding getPrompt(). After the adapter is set, reflection puts AdapterView's
 * private next-selected and selected positions at -1, so the first getView call takes the prompt
 * path.
 */
package com.garbenor.migraineapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.garbenor.migraineapp.R;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner which allows you to omit the default selection and displays the prompt instead.
 */
public class NoDefaultSpinner extends AppCompatSpinner {

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Invocation handler behind the proxy that wrapAdapter builds. It holds the real adapter and
     * the getView Method it compares calls against.
     */
    protected class PromptAdapterHandler implements InvocationHandler {
        protected Method getViewMethod;
        protected final SpinnerAdapter delegate;

        protected PromptAdapterHandler(SpinnerAdapter delegate) {
            this.delegate = delegate;
            try {
                // The Method is resolved once here so that invoke can match calls with equals().
                // If the lookup fails, construction throws a RuntimeException.
                this.getViewMethod = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View promptView(int position, View convertView, ViewGroup parent) {
            // Only negative positions produce the prompt. convertView is ignored there, so a new
            // TextView is inflated on each call.
            if (position < 0) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView view = (TextView)inflater.inflate(R.layout.spinner_item, parent, false);
                view.setText(getPrompt());
                return view;
            } else
                return delegate.getView(position, convertView, parent);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // args[0] is the boxed int position of getView. Calls that are not getView, or
                // that use a position of zero or more, go to the delegate unchanged.
                if (method.equals(getViewMethod) && ((Integer)args[0]) < 0)
                    return promptView((Integer)args[0], (View)args[1], (ViewGroup)args[2]);
                else
                    return method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // Unwrapping the reflection wrapper means callers see the adapter's own exception.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected SpinnerAdapter wrapAdapter(SpinnerAdapter delegate) {
        // The proxy implements only SpinnerAdapter, so the spinner sees none of the delegate's
        // other interfaces. It is created with the delegate's class loader.
        return (SpinnerAdapter)Proxy.newProxyInstance(delegate.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class}, new PromptAdapterHandler(delegate));
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(wrapAdapter(adapter));

        try {
            // This runs after super.setAdapter, so any initial selection that call made is
            // replaced by -1. Both setters are private in AdapterView, which is why setAccessible
            // is needed. Any reflection failure is thrown from setAdapter as a RuntimeException.
            Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);

            m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
