/*
 * Builds a c with the same fluent pattern: a() returns a b_2, a(String) stores the text and
 * returns the builder as T, and b() constructs the c, whose constructor reads that text.
 */
package com.kofigyan.stateprogressbar.d;

public class c extends a_2 {

   protected c(c_2<?> builder) {
      super(builder);
      String text = builder.c;
   }

   public static c_2<?> a() {
      return new b_2();
   }

   private static class b_2 extends c_2 {
      @Override
      protected a_2.a_3 a() {
         a_6();
         return this;
      }

      protected b_2 a_6() {
         return this;
      }
   }

   public abstract static class c_2<T extends c_2<T>> extends a_2.a_3<T> {
      private String c;

      public T a(String text) {
         this.c = text;
         a();
         return (T) this;
      }

      public c b() {
         return new c(this);
      }
   }
}
