package oracle.webcenter.sync.client;

import java.util.List;

import oracle.webcenter.sync.data.ApprovalStatusEnum;

/**
 * Represents the framework of a search rest request
 */
public abstract class AbstractDAMSearchRequest<T extends AbstractDAMSearchRequest> extends AbstractSearchRequest<T>
{
   /**
    * The setters below replace the stored list or name outright and return me(), so
    * chained calls keep the concrete request type.
    */
   public enum DocTypeEnum
   {
      Images, Videos, Documents
   }

   public List<DocTypeEnum> docTypes;

   public List<ApprovalStatusEnum> statuses;

   public String damFolderName = null;

   public T damFolderName(String folderName)
   {
      damFolderName = folderName;
      return me();
   }

   public T docTypes(List<DocTypeEnum> docTypes)
   {
      this.docTypes = docTypes;
      return me();
   }

   public T statuses(List<ApprovalStatusEnum> statuses)
   {
      this.statuses = statuses;
      return me();
   }
}
