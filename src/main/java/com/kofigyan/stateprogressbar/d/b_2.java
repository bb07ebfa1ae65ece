/*
 * A fluent builder assembles a b_2. a() hands out a b_3, and each setter on c stores one value (a
 * d, a c, or one of two booleans), calls the no-argument a() hook, and returns the builder cast to
 * T so that calls chain. b() then passes the builder to the constructor, which reads those four
 * fields.
 */
package com.kofigyan.stateprogressbar.d;

public class b_2 extends a_2 {

   protected b_2(c<?> builder) {
      super(builder);
      d padding = builder.c;
      com.kofigyan.stateprogressbar.d.c label = builder.d;
      boolean enabled = builder.e;
      boolean flag = builder.f;
   }

   public static c<?> a() {
      return new b_3();
   }

   private static class b_3 extends c {
      @Override
      protected a_2.a_3 a() {
         // Runs a_6(), which returns this, and then returns this builder.
         a_6();
         return this;
      }

      protected b_3 a_6() {
         return this;
      }
   }

   /**
    * T is bounded by c itself, so a subclass's setters return that subclass and chaining keeps its
    * own methods.
    */
   public abstract static class c<T extends c<T>> extends a_2.a_3<T> {
      private d c;
      private com.kofigyan.stateprogressbar.d.c d;
      private boolean e;
      private boolean f;

      public T a(com.kofigyan.stateprogressbar.d.c label) {
         this.d = label;
         a();
         return (T) this;
      }

      public T a(d padding) {
         this.c = padding;
         a();
         return (T) this;
      }

      public T a(boolean enabled) {
         this.e = enabled;
         a();
         return (T) this;
      }

      public T b(boolean flag) {
         this.f = flag;
         a();
         return (T) this;
      }

      public b_2 b() {
         return new b_2(this);
      }
   }
}
