// Replaces Realm Java's io.realm.RealmConfiguration here (see Realm.java): a realm file in the app's
// files folder, its schema version, classes and migration.
package io.realm;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import io.realm.annotations.RealmModule;

public class RealmConfiguration {
    final File file;
    final long schemaVersion;
    final List<Class<? extends RealmObject>> classes;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        file = new File(Realm.context.getFilesDir(), builder.name);
        schemaVersion = builder.schemaVersion;
        classes = builder.classes;
        migration = builder.migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private List<Class<? extends RealmObject>> classes;
        private RealmMigration migration;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** The module is an instance of a class annotated with @RealmModule(classes = ...). */
        @SuppressWarnings("unchecked")
        public Builder modules(Object module) {
            // A module without @RealmModule fails here with NullPointerException, where Realm
            // throws IllegalArgumentException; without this call, classes stays null rather than
            // Realm's default of all models.
            classes = (List<Class<? extends RealmObject>>) (List<?>) Arrays.asList(module.getClass().getAnnotation(RealmModule.class).classes());
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
