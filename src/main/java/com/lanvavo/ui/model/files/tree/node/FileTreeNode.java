/*
 * Base of the lazily loaded tree nodes: each node holds a NodeFilePath, loads its children once on
 * demand (root children when it has no parent, sub-children otherwise) and keeps them in a
 * volatile list. hasChildren and getChildrenWithPriority also hand background work to the shared
 * OneTimeThreadPoolExecutor: a load of this node's children and a deeper preload, whose priority
 * depends on how full the subclass's shared cache is. Equality, hashCode and the cache key rest on
 * the NodeFilePath; icons are built once and rebuilt only when the overlay changes.
 */
package com.lanvavo.ui.model.files.tree.node;

import com.lanvavo.files.FileUtil;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.scheduler.OneTimeThreadPoolExecutor;
import com.lanvavo.ui.Images;
import com.lanvavo.ui.backend.BackendClient;
import com.lanvavo.util.Pair;
import com.lanvavo.util.StringUtils;
import com.google.common.cache.Cache;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

public abstract class FileTreeNode<T extends FileTreeNode<T>> {

   private final FileTreeNode parent;
   private final ClientAPIProtos.NodeFilePath nodeFilePath;
   protected final TreeViewer viewer;
   private final NodeKind kind;

   private Path cachedPath;

   protected FileTreeNode(T parent, ClientAPIProtos.NodeFilePath nodeFilePath, NodeKind kind, TreeViewer viewer) {
      this.parent = parent;
      this.nodeFilePath = nodeFilePath;
      this.viewer = viewer;
      this.kind = kind;

      // Runs during construction, so getCache must not depend on subclass fields. The key pairs
      // the parent's path (null at the root) with this node's path; an existing entry is kept, so
      // the first node built for a key stays cached.
      Cache<Pair<ClientAPIProtos.NodeFilePath, ClientAPIProtos.NodeFilePath>, T> cache = getCache();
      synchronized (getCache()) {
         ClientAPIProtos.NodeFilePath parentPath = null;
         if (parent != null) {
            parentPath = parent.getNodeFilePath();
         }
         Pair<ClientAPIProtos.NodeFilePath, ClientAPIProtos.NodeFilePath> key = new Pair<>(parentPath, nodeFilePath);

         if (cache.getIfPresent(key) == null) {
            cache.put(key, (T) this);
         }
      }
   }

   public Path getPath() {
      if (cachedPath == null) {
         cachedPath = FileUtil.nonNullPath(FilePathHelper.toPath(nodeFilePath.getFilePath()));
      }
      return cachedPath;
   }

   protected Path getDisplayPath() {
      Path result = getPath().getFileName();
      // Only the last name is shown, unless there is none or the parent's path is empty, as for a
      // top-level path under a computer, where the full path is shown. The parent is read only
      // when the file name is not empty.
      if (FileUtil.isEmptyPath(result) || FileUtil.isEmptyPath(parent.getPath())) {
         result = getPath();
      }
      return result;
   }

   protected static BackendClient getApplication() {
      return BackendClient.getInstance();
   }

   public List getChildren() {
      return getDefaultChildren();
   }

   public abstract Cache<Pair<ClientAPIProtos.NodeFilePath, ClientAPIProtos.NodeFilePath>, T> getCache();

   protected NodeKind getNodeKind(ClientAPIProtos.FilePathInfo fileChild) {
      NodeKind result = NodeKind.FILE;
      if (fileChild.getIsDirectory()) {
         result = NodeKind.DIRECTORY;
      }
      return result;
   }

   public boolean isDirectory() {
      return getKind() == NodeKind.DIRECTORY;
   }

   Boolean isFile() {
      return getKind() == NodeKind.FILE;
   }

   protected boolean isNode() {
      return getKind() == NodeKind.NODE;
   }

   protected boolean isRecycleBin() {
      return getKind() == NodeKind.RECYCLE_BIN;
   }

   public NodeKind getKind() {
      return kind;
   }

   volatile List<T> children = null;

   public boolean hasChildren() {
      boolean result = false;
      if (!isFile() && !isLeaf()) {
         // Read once, so the volatile list cannot change between the null check and size().
         List<T> childrenCopy = children;
         scheduleChildLoad();
         if (childrenCopy != null) {
            result = childrenCopy.size() > 0;
         } else {
            // Not loaded yet: answered true so the viewer offers to expand; the load just
            // scheduled fills children later.
            result = true;
         }
      }
      return result;
   }

   protected boolean isLeaf() {
      return false;
   }

   public List<T> getDefaultChildren() {
      final int numLevelsDeep = 3;
      return getChildrenWithPriority(numLevelsDeep);
   }

   public List<T> getChildrenWithPriority(int numLevelsDeep) {
      List<T> result = children;
      // Loaded on the calling thread the first time; later calls return the stored list and only
      // schedule another preload.
      if (result == null) {
         result = loadChildren();
         children = result;
      }
      schedulePreload(numLevelsDeep);
      return result;
   }

   private long lastRefreshTime = 0L;
   private final Runnable loadTask = new ChildLoader(this);

   public void scheduleChildLoad() {
      // The same ChildLoader is offered each time; lastRefreshTime records when the executor last
      // accepted it and is passed back on the next attempt.
      if (OneTimeThreadPoolExecutor.getInstance().tryAccept(loadTask, 0, 0.3, lastRefreshTime)) {
         lastRefreshTime = System.nanoTime();
      }
   }

   public String getName() {
      return getLabel();
   }

   protected abstract String getLabel();

   final List<T> loadChildren() {
      List<T> result;
      if (getParent() == null) {
         result = loadRootChildren();
      } else {
         result = loadSubChildren();
      }
      children = result;
      return result;
   }

   private final Object childrenLock = new Object();
   private long lastPreloadTime = 0;

   private void schedulePreload(int numLevelsDeep) {
      // preload children if the cache is small
      long cacheSize = getCache().size();
      if (!isCacheable()) {
         return;
      }
      final long maxNumChildrenToPreLoad = 2_000;
      final long maxCacheSizeToPreload = 20_000;
      final long smallCacheSize = 100;
      int priority = 0;
      double estDelayUntilRefresh = 0.01;

      // Cache size chooses the work: at depth 0 with 2,000 or more entries, or with no children,
      // nothing is preloaded; above 20,000 entries nothing either; below 100 the task gets
      // priority 3 and delay estimate 3; otherwise priority 0 and 0.01. For example 50 entries at
      // depth 3 gives priority 3, 5,000 at depth 3 gives priority 0, and 5,000 at depth 0 is
      // skipped.
      if ((numLevelsDeep <= 0 && cacheSize >= maxNumChildrenToPreLoad) || StringUtils.isEmpty(children)) {
         return;
      } else if (cacheSize > maxCacheSizeToPreload) {
         return;
      } else if (cacheSize < smallCacheSize) {
         priority = 3;
         estDelayUntilRefresh = 3;
      }
      if (OneTimeThreadPoolExecutor.getInstance().tryAccept(new ChildRefreshTask(this, numLevelsDeep), priority, estDelayUntilRefresh, lastPreloadTime)) {
         lastPreloadTime = System.nanoTime();
      }
   }

   protected abstract boolean isCacheable();

   protected List<T> shuffleIfSmall(List<T> children) {
   	int smallSize = 20;
   	// Lists of 2 to 19 entries are shuffled in a copy, so the stored children keep their order;
   	// single entries and larger lists are walked in order.
   	if (children.size() < smallSize && children.size() > 1) {
   		children = Lists.newArrayList(children);
   	   Collections.shuffle(children);
   	}
   	return children;
   }

   public void preloadChildren(int recursionDepth) {
      // The lock allows one preload pass per node at a time, and children is read once so a
      // concurrent load cannot swap the list mid-loop.
      synchronized (childrenLock) {
      	List<T> childrenCapturedOnEntry = children;
         if (childrenCapturedOnEntry != null) {
         	List<T> shuffledChildren = shuffleIfSmall(childrenCapturedOnEntry);
            for (FileTreeNode child : shuffledChildren) {
               // hasChildren also schedules each child's own load; children that report children
               // are loaded here, and each schedules its own preload with the same depth.
               if (child.hasChildren()) {
                  child.getChildrenWithPriority(recursionDepth);
               }
            }
         }
      }
   }

   protected abstract List<T> loadRootChildren();

   protected abstract List<T> loadSubChildren();

   private Image createIcon() {
      switch (getKind()) {
         case FILE:
            return Images.getPathIcon(getPath());
         case DIRECTORY:
            return Images.getFolderIcon(getPath());
         case NODE:
            return Images.getComputerIcon();
         case RECYCLE_BIN:
            // Full or empty is decided when the icon is first built; an unloaded bin reports
            // children, so it starts with the full icon.
            if (hasChildren()) {
               return Images.getRecycleBinFullIcon();
            } else {
               return Images.getRecycleBinEmptyIcon();
            }
      }

      // ROOT and any other kind get no icon; getIcon then calls createIcon again on each call
      // because icon stays null.
      return null;
   }

   private Image lastIcon = null;
   private final Object iconLock = new Object();
   private Image icon;

   /**
    * The base icon is built only once. When the overlay changes, a fresh base icon is decorated,
    * so overlays never stack; when it goes, a fresh base icon is shown. lastIcon holds the overlay
    * applied last.
    */
   public Image getIcon() {
      synchronized (iconLock) {
         if (icon == null) {
            icon = createIcon();
         }

         final Image overlayIcon = getOverlayImage();
         if (icon != null && overlayIcon != null) {
            if (lastIcon == null || !lastIcon.equals(overlayIcon)) {
               icon = Images.decorate(createIcon(), overlayIcon);
               lastIcon = overlayIcon;
            }
         } else if (overlayIcon == null && lastIcon != null) {
            icon = createIcon();
            lastIcon = null;
         }
         return icon;
      }
   }

   protected abstract Image getOverlayImage();

   public FileTreeNode getParent() {
      return parent;
   }

   protected ClientAPIProtos.NodeFilePath getNodeFilePath() {
      return nodeFilePath;
   }

   public CommonProtos.FilePath getFilePath() {
      return nodeFilePath.getFilePath();
   }

   public CommonProtos.NodeID getOwningNodeId() {
      return getNodeFilePath().getOwningNodeId();
   }

   public boolean isInRecycleBin() {
      return getNodeFilePath().getIsInRecycleBin();
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }
      FileTreeNode that = (FileTreeNode) o;
      // Only the NodeFilePath counts, not the parent or kind, and hashCode uses the same value so
      // the two agree.
      if (!getNodeFilePath().equals(that.getNodeFilePath())) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      return getNodeFilePath().hashCode();
   }
}
