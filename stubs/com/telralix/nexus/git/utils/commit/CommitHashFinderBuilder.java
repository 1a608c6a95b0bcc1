/*
 * Stand-in for the maker's git utilities, which no registry serves: finds the commit hash in CI
 * environment variables, then in the git repository through JGit.
 */
package com.telralix.nexus.git.utils.commit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * Builds a finder that tries its sources in the order they were added.
 */
public class CommitHashFinderBuilder
{
  private static final String[] ENVIRONMENT_VARIABLES = { "GIT_COMMIT", "GITHUB_SHA", "CI_COMMIT_SHA" };

  private final List<Callable<String>> sources = new ArrayList<>();

  public CommitHashFinderBuilder withEnvironmentVariableDefault() {
    sources.add(() -> {
      for (String name : ENVIRONMENT_VARIABLES) {
        final String value = System.getenv(name);
        if (value != null && !value.isEmpty()) {
          return value;
        }
      }
      return null;
    });
    return this;
  }

  /**
   * HEAD of the git repository found from the working folder upward.
   */
  public CommitHashFinderBuilder withGitRepo() {
    sources.add(() -> {
      final FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(new File(".").getAbsoluteFile());
      if (builder.getGitDir() == null) {
        return null;
      }
      try (Repository repository = builder.build()) {
        final ObjectId head = repository.resolve("HEAD");
        return head == null ? null : head.name();
      }
    });
    return this;
  }

  public CommitHashFinder build() {
    return new CommitHashFinder(sources);
  }

  public static class CommitHashFinder
  {
    private final List<Callable<String>> sources;

    CommitHashFinder(final List<Callable<String>> sources) {
      this.sources = sources;
    }

    public Optional<String> tryGetCommitHash() {
      for (Callable<String> source : sources) {
        try {
          final String hash = source.call();
          if (hash != null) {
            return Optional.of(hash);
          }
        }
        catch (Exception e) {
          // an unreadable repository gives no hash; the next source is tried
        }
      }
      return Optional.empty();
    }
  }
}
