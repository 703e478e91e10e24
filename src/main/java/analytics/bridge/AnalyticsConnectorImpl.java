/*
 * Lazily builds one process-wide connector around an AppMeasurementSdk and forwards events, user
 * properties and conditional user properties to it. Most forwarding methods first pass their
 * arguments to static checks on a_2 and return without forwarding when a check fails, so rejected
 * input is dropped silently instead of raising. Listeners are stored per origin in a concurrent
 * map. Only the origins "fiam" and "clx" produce a registered wrapper, and an origin that already
 * holds one is refused. The constructor is private, so getInstance is the only way to obtain the
 * object.
 */
package analytics.bridge;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzds;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import events.Subscriber;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import platform.AppInstance;
import platform.DataCollectionChange;

public class AnalyticsConnectorImpl implements MeasurementConnector {
   /**
    * Volatile so the unlocked first check in getInstance sees either null or a fully constructed
    * connector published by another thread.
    */
   private static volatile MeasurementConnector instance;
   private final AppMeasurementSdk measurement;
   final Map listeners;

   private AnalyticsConnectorImpl(AppMeasurementSdk measurementSdk) {
      Preconditions.checkNotNull(measurementSdk);
      this.measurement = measurementSdk;
      this.listeners = new ConcurrentHashMap();
   }

   /**
    * Uses double-checked locking: only the first call builds the SDK client, and later calls
    * return that same connector whatever their arguments. Every argument and the application
    * context must be non-null, or Preconditions throws before any state changes.
    */
   public static MeasurementConnector getInstance(AppInstance app, Context context, Subscriber subscriber) {
      Preconditions.checkNotNull(app);
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(subscriber);
      Preconditions.checkNotNull(context.getApplicationContext());
      if (instance == null) {
         synchronized(AnalyticsConnectorImpl.class) {
            if (instance == null) {
               // Capacity one fits the single flag added below; for a non-default app the bundle
               // is passed empty.
               Bundle params = new Bundle(1);
               if (app.isDefaultInstance()) {
                  subscriber.subscribe(DataCollectionChange.class, Runnable::run, event -> {
                     throw null;
                  });
                  params.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
               }

               instance = new AnalyticsConnectorImpl(zzds.zza(context, null, null, null, params).zzb());
            }
         }
      }

      return instance;
   }

   /**
    * Needs both the key and a non-null value; an empty origin counts as unregistered without
    * touching the map.
    */
   private final boolean hasListener(String origin) {
      return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
   }

   @Override
   public Map getUserProperties(boolean includeInternal) {
      return this.measurement.getUserProperties(null, null, includeInternal);
   }

   @Override
   public void setConditionalUserProperty(MeasurementConnector.ConditionalProperty property) {
      if (!com.google.firebase.analytics.connector.internal.a_2.h(property)) {
         return;
      }

      this.measurement.setConditionalUserProperty(com.google.firebase.analytics.connector.internal.a_2.a(property));
   }

   /**
    * Returns null when a_2.j rejects the origin, when the origin is already registered, or when it
    * is neither "fiam" nor "clx". On success it stores the wrapper and returns an empty handle.
    */
   @Override
   public MeasurementConnector.ListenerHandle registerListener(String origin, MeasurementConnector.ConnectorListener listener) {
      Preconditions.checkNotNull(listener);
      if (!com.google.firebase.analytics.connector.internal.a_2.j(origin)) {
         return null;
      } else if (this.hasListener(origin)) {
         return null;
      } else {
         AppMeasurementSdk sdk = this.measurement;
         Object noListener = null;
         Object registered;
         if ("fiam".equals(origin)) {
            registered = new com.google.firebase.analytics.connector.internal.d_2(sdk, listener);
         } else {
            registered = noListener;
            if ("clx".equals(origin)) {
               registered = new com.google.firebase.analytics.connector.internal.f_2(sdk, listener);
            }
         }

         if (registered != null) {
            this.listeners.put(origin, registered);
            return new MeasurementConnector.ListenerHandle() {
            };
         } else {
            return null;
         }
      }
   }

   /**
    * A null eventName skips the check and goes straight to the SDK.
    */
   @Override
   public void clearConditionalUserProperty(String propertyName, String eventName, Bundle params) {
      if (eventName != null && !com.google.firebase.analytics.connector.internal.a_2.e(eventName, params)) {
         return;
      }

      this.measurement.clearConditionalUserProperty(propertyName, eventName, params);
   }

   /**
    * Null params become an empty Bundle first, so the checks and the SDK never see null. The three
    * checks run in order and any failure ends the call; a_2.d then runs on that same bundle just
    * before logging.
    */
   @Override
   public void logEvent(String origin, String name, Bundle params) {
      Bundle bundle = params;
      if (params == null) {
         bundle = new Bundle();
      }

      if (!com.google.firebase.analytics.connector.internal.a_2.j(origin)) {
         return;
      }

      if (!com.google.firebase.analytics.connector.internal.a_2.e(name, bundle)) {
         return;
      }

      if (!com.google.firebase.analytics.connector.internal.a_2.g(origin, name, bundle)) {
         return;
      }

      com.google.firebase.analytics.connector.internal.a_2.d(origin, name, bundle);
      this.measurement.logEvent(origin, name, bundle);
   }

   @Override
   public int getMaxUserProperties(String origin) {
      return this.measurement.getMaxUserProperties(origin);
   }

   /**
    * Builds a new list on each call, converting every SDK Bundle with a_2.c in the SDK's order.
    */
   @Override
   public List getConditionalUserProperties(String propertyName, String eventName) {
      List properties = new ArrayList();
      Iterator iterator = this.measurement.getConditionalUserProperties(propertyName, eventName).iterator();

      while(iterator.hasNext()) {
         Bundle bundle = (Bundle)iterator.next();
         MeasurementConnector.ConditionalProperty property = com.google.firebase.analytics.connector.internal.a_2.c(bundle);
         properties.add(property);
      }

      return properties;
   }

   /**
    * Forwards the value only when both checks pass; otherwise the call does nothing.
    */
   @Override
   public void setUserProperty(String origin, String name, Object value) {
      boolean valid;
      if (com.google.firebase.analytics.connector.internal.a_2.j(origin) && com.google.firebase.analytics.connector.internal.a_2.f(origin, name)) {
         valid = true;
      } else {
         valid = false;
      }

      if (valid) {
         this.measurement.setUserProperty(origin, name, value);
      }
   }
}
