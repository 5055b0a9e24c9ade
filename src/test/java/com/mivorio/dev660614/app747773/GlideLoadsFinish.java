/*
 * A JUnit rule that, after each test, reads Glide's engine through reflection and keeps idling
 * until its table of running jobs is empty.
 */
package com.mivorio.dev660614.app747773;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Lets the photo loads that a test started finish before the next test. The Glide singleton
 * outlives a test while Robolectric clears the main looper between tests: a load whose result was
 * still on its way would stay in flight for good, and later loads of the same photo would wait on
 * it.
 */
public class GlideLoadsFinish extends ExternalResource
{
  @Override
  protected void after()
  {
    try
    {
      // Reads Glide's private Engine.jobs map by field name; if either field is renamed, every
      // test fails here with an AssertionError.
      Map<?,?> jobs = (Map<?,?>)field(field(Glide.get(RuntimeEnvironment.getApplication()),"engine"),"jobs");
      // At most 200 rounds of roughly 20 ms, about four seconds; jobs still running then are left,
      // and the test does not fail.
      for (int i = 0 ; i < 200 && !jobs.isEmpty() ; ++i)
        idleAWhile();
    }
    catch( ReflectiveOperationException e )
    {
      throw new AssertionError(e);
    }
  }

  /** Runs what the main looper holds, then gives Glide's decoding threads a moment. */
  static void idleAWhile()
  {
    shadowOf(Looper.getMainLooper()).idle();
    try
    {
      Thread.sleep(20);
    }
    catch( InterruptedException e )
    {
      throw new AssertionError(e);
    }
  }

  private static Object field( Object owner, String name ) throws ReflectiveOperationException
  {
    // getDeclaredField looks only at the object's own class, not its superclasses.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }
}
