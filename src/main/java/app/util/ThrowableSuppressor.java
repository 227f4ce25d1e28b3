/*
 * Adds a suppressed exception through reflection. A nested holder looks up Throwable's public
 * addSuppressed(Throwable) once in its static initializer, and addSuppressedSafely invokes it when
 * found, rethrowing any failure unchecked. createStrategy supplies a FallbackThreadLocalRandom.
 */
package app.util;

import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import app.json.AppUtils;

import java.lang.reflect.Method;

public class ThrowableSuppressor {
   public void addSuppressedSafely(Throwable cause, Throwable exception) {
      try {
         Method method = SuppressedMethodLookup.addSuppressedMethod;
         // With no matching method, the call does nothing.
         if (method != null) {
            method.invoke(cause, exception);
         }
      } catch (Throwable e) {
         // sneakyThrow never returns, and the throw only satisfies the compiler. An
         // InvocationTargetException from invoke is rethrown as is, without unwrapping.
         throw sneakyThrow(e);
      }
   }

   public Random createStrategy() {
      return new FallbackThreadLocalRandom();
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure makes this cast a no-op, so checked exceptions escape without a throws clause at
      // the call site.
      throw (T) thrown;
   }

   public static final class SuppressedMethodLookup {
      public static final Method addSuppressedMethod;

      static {
         Method[] methods = Throwable.class.getMethods();
         AppUtils.checkNotNullExpressionValue(methods, "throwableMethods");
         int index = 0;
         int count = methods.length;
         Method method;

         // A linear scan where a method matches when it is named addSuppressed and has exactly one
         // parameter of type Throwable. With no match, method ends as null.
         while (true) {
            if (index >= count) {
               method = null;
               break;
            }

            method = methods[index];
            boolean matches = AppUtils.objectsEqual(method.getName(), "addSuppressed");
            if (matches) {
               Class<?>[] parameterTypes = method.getParameterTypes();
               AppUtils.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
               Object parameterType;
               if (parameterTypes.length == 1) {
                  parameterType = parameterTypes[0];
               } else {
                  parameterType = null;
               }

               matches = AppUtils.objectsEqual(parameterType, Throwable.class);
            } else {
               matches = false;
            }

            if (matches) {
               break;
            }

            index++;
         }

         // Set once when the holder class initializes, so later calls reuse the lookup.
         addSuppressedMethod = method;

         for (index = 0; index < count && !AppUtils.objectsEqual(methods[index].getName(), "getSuppressed"); index++) {
         }
      }
   }
}
