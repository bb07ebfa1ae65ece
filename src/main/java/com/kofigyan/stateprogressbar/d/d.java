/*
 * Builds a d with the same fluent pattern: a() returns a b_2, b(int) stores the value and returns
 * the builder as T, and b() constructs the d, whose constructor reads that int.
 */
package com.kofigyan.stateprogressbar.d;

public class d extends a_2 {

   protected d(c<?> builder) {
      super(builder);
      int value = builder.c;
   }

   public static c<?> a() {
      return new b_2();
   }

   private static class b_2 extends c {
      @Override
      protected a_2.a_3 a() {
         a_6();
         return this;
      }

      protected b_2 a_6() {
         return this;
      }
   }

   public abstract static class c<T extends c<T>> extends a_2.a_3<T> {
      private int c;

      public T b(int value) {
         this.c = value;
         a();
         return (T) this;
      }

      public d b() {
         return new d(this);
      }
   }
}
