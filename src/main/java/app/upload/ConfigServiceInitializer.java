/*
 * A zero-argument function that looks up a ConfigurationRepository in Koin's root scope each time
 * it is invoked, using the component callbacks, qualifier and parameters captured at construction.
 * MapActivity wraps it in a lazy value, so the lookup runs only on the first access.
 */
package app.upload;

import android.content.ComponentCallbacks;

import app.api.ConfigurationRepository;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.ComponentCallbackExtKt;
import org.koin.core.qualifier.Qualifier;

	public final class ConfigServiceInitializer extends Lambda implements Function0 {
		final ComponentCallbacks $this_inject;

		final Qualifier $qualifier;

		final Function0 $parameters;

		public ConfigServiceInitializer(ComponentCallbacks callbacks, Qualifier qualifier, Function0 parameters) {
			// Arity 0 matches Function0.
			super(0);
			this.$this_inject = callbacks;
			this.$qualifier = qualifier;
			this.$parameters = parameters;
		}

		// Resolves the configuration repository from the root scope.
		@Override
		public final Object invoke() {
			ComponentCallbacks callbacks = this.$this_inject;
			Qualifier qualifier = this.$qualifier;
			Function0 parameters = this.$parameters;
			// MapActivity passes null for both the qualifier and the parameters.
			return ComponentCallbackExtKt.getKoin(callbacks).get_scopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ConfigurationRepository.class), qualifier, parameters);
		}
	}
