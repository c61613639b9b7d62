package tns.core.maco;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls target.methodName(macoAdaptor) for each posting on the subject it listens to. The method
 * is looked up with its macoAdaptor parameter, since several handler names are overloaded. Each
 * delivery gets its own adaptor holding the subject and the posting. What a handler throws goes
 * to its exceptionRecovery.
 */
public class macoAdaptor {
	private Object _target;
	private Method _method;
	private macoURL _subject;
	private Posting _posting;

	public macoAdaptor(Object target, String methodName) {
		_target = target;
		try {
			_method = target.getClass().getMethod(methodName, macoAdaptor.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no handler " + methodName + "(macoAdaptor) in " + target.getClass().getName());
		}
	}

	private macoAdaptor(macoAdaptor listener, macoURL subject, Posting p) {
		_target = listener._target;
		_method = listener._method;
		_subject = subject;
		_posting = p;
	}

	public macoURL getSubject() {
		return _subject;
	}

	public Posting getPosting() {
		return _posting;
	}

	void deliver(macoURL subject, Posting p) {
		try {
			_method.invoke(_target, new macoAdaptor(this, subject, p));
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			String msg = "Maco: " + _method.getName() + " on " + subject + ": " + e.getCause();
			if (_target instanceof EventHandler)
				((EventHandler) _target).exceptionRecovery(msg);
			else
				System.out.println(msg);
		} catch (IllegalAccessException e) {
			System.out.println("Maco: " + e);
		}
	}
}
