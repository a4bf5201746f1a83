/*
 * Keeps app data in memory behind one lazily created shared instance: activities, the project list
 * with each project's assignments and their responses, stats, and like and comment counts. Lookups
 * find projects by id and assignments by response id or assignment id. generateQueueFromCache
 * walks the selected project's pending assignments and turns them into jobs: file uploads go on
 * the file queue and put-response calls on the operation queue, superseding earlier jobs for the
 * same field or response. The project list starts null, so setProjectDetailsList must run before
 * the methods that iterate it without a null check.
 */
package com.garbetra.revenext.cache;

import android.util.Log;

import com.garbetra.revenext.api.RGBaseApi;
import com.garbetra.revenext.api.RGPutResponseApi;
import com.garbetra.revenext.api.RGUploadPhotoApi;
import com.garbetra.revenext.api.RGVideoAuthParamApi;
import com.garbetra.revenext.api.beans.response.RGStatsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.interfaces.RGMeasuredProgressListener;
import com.garbetra.revenext.interfaces.RGUploadQueueListener;
import com.garbetra.revenext.models.Activity;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.FieldResponses;
import com.garbetra.revenext.models.PhotoBody;
import com.garbetra.revenext.models.ProjectDetails;
import com.garbetra.revenext.models.PutFieldResponse;
import com.garbetra.revenext.models.Response;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGOperationFileQueue;
import com.garbetra.revenext.utilities.RGOperationQueue;
import com.garbetra.revenext.utilities.RGUtility;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialising an instance keeps its fields but not the static shared instance, so after reading
 * one back, setDataCache installs it as the shared cache.
 */
public class RGDataCache implements Serializable{

	private static final long serialVersionUID = 1L;
	private ArrayList<Activity> activitiesList;
	private static RGDataCache dataCache;
	private ArrayList<ProjectDetails> projectDetailsList ;	
	private RGStatsResponseBean statsResponse;
	private int likeCount;
	private int commentCount;
	
	/**
	 * Only the activity list starts empty; the project list stays null until setProjectDetailsList
	 * is called.
	 */
	public RGDataCache(){
		
		activitiesList = new ArrayList<Activity>();
		
	}
	/*
	 * Data Cache For Access Wide 
	 * Application Data 
	 */
	public static  RGDataCache getDataCache(){
		// Created on first use; later calls return that same object until setDataCache replaces
		// it.
		if(dataCache == null){
			dataCache = new RGDataCache();
		}
		return dataCache;
	}
	public ArrayList<Activity> getActivitiesList() {
		return activitiesList;
	}
	public void setActivitiesList(ArrayList<Activity> activitiesList) {
		this.activitiesList = activitiesList;
	}
	/**
	 * Although this is an instance method, it replaces the static shared cache seen by every later
	 * getDataCache call.
	 */
	public void setDataCache(RGDataCache dataCache) {
		RGDataCache.dataCache = dataCache;
	}
	public ArrayList<ProjectDetails> getProjectDetailsList() {
		return projectDetailsList;
	}
	public synchronized void setProjectDetailsList(ArrayList<ProjectDetails> projectDetailsList) {
		this.projectDetailsList = projectDetailsList;
	}
	public synchronized void setProject(ProjectDetails projectDetails){
		
		// Duplicates are decided by project id: with ids 3 and 7 cached, adding a project with id
		// 7 changes nothing, while id 9 is appended. A null list throws here.
		boolean exists = false;
		for (ProjectDetails project : getProjectDetailsList()) {
			if(project.getId() == projectDetails.getId()){
				exists = true;
				break;
			}
		}
		// Add the project only if it is not yet in the list
		if(!exists){
			getProjectDetailsList().add(projectDetails);
		}
	}
	public ProjectDetails getProject(int prjId){
		ProjectDetails projectDetails = null;
		if(getProjectDetailsList() != null){
			// There is no break, so with duplicate ids the last matching project is returned; null
			// comes back when the list is null or nothing matches.
			for (ProjectDetails project : getProjectDetailsList()) {
				if(project.getId() == prjId){
					projectDetails = project;
				}
			}
			return projectDetails;
		}else{
			
			return null;	}
		
	}

	public synchronized void setAssignment(int prjId,ArrayList<Assignment> assignments){
		// Only the first project with the given id gets the new list, and an unknown id changes
		// nothing.
		for (ProjectDetails project : getProjectDetailsList()) {
			if(project.getId() == prjId){
				project.setAssignmentList(assignments);
				break;
			}else{
				
				continue;
			}
		}
	}
	public Assignment getAssignment(int prjID,int missionID, Long assignmentID){
		ArrayList<Assignment> dashboardAssignmentList;
		Assignment assignment = null;
		
		// A missing project, or one whose assignment list is null, yields null, while a present
		// list with no match yields an empty new Assignment, so callers see two different no-match
		// results.
		if(getProject(prjID)!= null){
			dashboardAssignmentList = getProject(prjID).getAssignmentList();
			if(dashboardAssignmentList != null){
				// Returned as an empty assignment when nothing matches
				Assignment match = new Assignment();

				for (Assignment candidate : dashboardAssignmentList) {
					// Three rules are checked per candidate: a nonzero response id equal to
					// missionID; with no response id, a response whose own id equals missionID;
					// with neither, and only when missionID is 0, an assignment id equal to
					// assignmentID. Example: missionID 0 and assignmentID 42 pick a candidate with
					// response id 0, no response object and id 42.
					if(candidate.getResponse_id() != 0 && candidate.getResponse_id() == missionID){
						match = candidate;
						break;
					}else if(candidate.getResponse_id() == 0){
						if(candidate.getResponse() != null){
							if(candidate.getResponse().getId() == missionID){
								return candidate;
							}
						}else{
							if (missionID == 0) {
								if(candidate.getId().equals(assignmentID)){
									return candidate;
								}
							}
						}
					}
				}
				assignment = match;
			}
		}
		
		return assignment;
	}
	public ArrayList<Assignment> getAssignmentList(int prjID){
		// Returns null for an unknown project, otherwise the project's own assignment list, which
		// may itself be null.
		ArrayList<Assignment> dashboardAssignmentList = null;
		if(getProject(prjID)!= null){
			dashboardAssignmentList = getProject(prjID).getAssignmentList();
		}
		return dashboardAssignmentList;
		
	}
	
	public synchronized void setResponseDraft(int prjID,ArrayList<Response> respArray,Long assignmentID){
		// Every assignment in state "new" with this id, in each project with the matching id,
		// takes the first element of respArray as its response and that response's id as its
		// response id. An empty respArray throws once a match is found.
		for (ProjectDetails project : getProjectDetailsList()) {
			if(project.getId() == prjID){
				for (Assignment assignment : project.getAssignmentList()) {
					if(assignment.getId() != null && assignment.getId().equals(assignmentID) && assignment.getState().equals("new")){
						assignment.setResponse(respArray.get(0));
						assignment.setResponse_id(respArray.get(0).getId());
					}
				}
			}
		}		
	}
	public synchronized void setResponse(int prjID,Response response,int missionID){
		// The labelled break leaves both loops at the first assignment whose response id equals
		// missionID, so at most one response is set; with missionID 0 that is the first assignment
		// whose response id is 0.
		loop : for (ProjectDetails project : getProjectDetailsList()) {
			if(project.getId() == prjID){
				for (Assignment assignment : project.getAssignmentList()) {
					if(assignment.getResponse_id() == missionID){
						assignment.setResponse(response);
						break loop;
					}else{
						continue;
					}
				}
			}
		}
	}
	/**
	 * @return true if any assignment of the cached projects is pending.
	 */
	public Boolean  isAnythingPending(){
		boolean isPending = false;
		// A null project list gives false; otherwise it returns true at the first pending
		// assignment. Each project's list is fetched through getAssignmentList, which searches the
		// project list again by id.
		if(getProjectDetailsList() != null){
			
			for (ProjectDetails project : getDataCache().getProjectDetailsList()) {
				if(getAssignmentList(project.getId()) != null){
					for (Assignment assignment : getAssignmentList(project.getId())) {
						if(assignment.isPending()){
							return true;
						}
					}}}}
		return isPending;
	}


	public void generateQueueFromCache( RGMeasuredProgressListener progressListener,
			RGUploadQueueListener queueListener) {
		// New jobs are added to these two queues, and earlier jobs already in them are superseded.
		RGOperationQueue  operationQueue     = RGOperationQueue.getRequestQueue(GarbeTraApp.getSharedApplication().getApplicationContext());
		RGOperationFileQueue fileQueue       = RGOperationFileQueue.getRequestFileQueue(GarbeTraApp.getSharedApplication().getApplicationContext(),queueListener);

		RGOperationFileQueue chachedVideRequest =null;
		RGOperationFileQueue chachedPhotoRequest =null;
		// The selected project id is parsed as an int and must name a cached project; an unknown
		// project leaves the list null, and the loop below throws.
		ArrayList<Assignment> currentAssignment = getDataCache().getAssignmentList(Integer.parseInt(RGAppUtility.getSelectedProjectId()));
		for (Assignment assignment : currentAssignment) {
			if(assignment.isPending()){
				Log.i("QUEUE WALK" ,"isPendingi " + assignment.getState());
				// Only pending assignments are handled. The three file states queue uploads per
				// field, "pending draft" and "pending submit" queue a put-response call, and any
				// other state adds nothing.
				if (assignment.getState().equals("pending upload") ||
						assignment.getState().equals("pending file submit") || 
						assignment.getState().equals("pending file draft")){
					Log.i("QUEUE WALK" ,"--"+ "kStatsPendingUpload");

					// Without a response there are no field responses to upload, so the assignment
					// is skipped.
					if(assignment.getResponse() != null ){

						Log.i("QUEUE WALK" ,"getResponse() not null");

						ArrayList<FieldResponses> fResponse = assignment.getResponse().getField_responses();
						for (FieldResponses fieldResponse : fResponse) {
							if((fieldResponse.getUploadType() != null || fieldResponse.getStatus()!= null)){
								Log.i("QUEUE WALK" ,"getUploadType() not null and fieldResponse.getUploadType= " + fieldResponse.getUploadType());

								// Because && binds tighter than ||, a field counts as video either
								// by upload type "video" or by status "uploading video". The
								// status test lets a field marked on an earlier walk be queued
								// again.
								if((fieldResponse.getUploadType() != null && fieldResponse.getUploadType().equals(RGConstants.TYPE_VIDEO)||  
										fieldResponse.getStatus()!= null && fieldResponse.getStatus().equals("uploading video"))){
									Log.i("QUEUE WALK" ,RGConstants.TYPE_VIDEO);

									/**
									 * check all the previous operations in the queue for the same field id.
									 * A running one has its response discarded, the others are removed from the queue
									 */
									fieldResponse.setUploadType("nil");
									// The type is cleared to "nil" and the status set, so later
									// walks recognise this field through its status alone.
									fieldResponse.setStatus("uploading video");

									// Superseded jobs are gathered into a separate queue object
									// and removed after the loop, rather than being removed from
									// fileQueue while it is iterated.
									chachedVideRequest = new RGOperationFileQueue(GarbeTraApp.getSharedApplication().getApplicationContext(),queueListener);

									for (RGBaseApi baseApi : fileQueue) {
										if(baseApi.getId() == fieldResponse.getField_id()){

											// A running job cannot be taken out, so its result is
											// flagged to be discarded; waiting jobs for the same
											// field id are dropped.
											if(baseApi._isExecuting){
												baseApi._discardResponse = true;	
											}else{
												chachedVideRequest.add(baseApi);
											}
										}
									}
									Log.i("operation queue size >>", String.valueOf(chachedVideRequest.size()));
									fileQueue.removeAll(chachedVideRequest);

									// The job carries the file path and the progress listener; its
									// id is the field id, so a later walk can find and supersede
									// it.
									RGVideoAuthParamApi videoAuthApi = new RGVideoAuthParamApi(
											fieldResponse.getFilePath(), 
											null,
											null, 
											GarbeTraApp.getSharedApplication().getApplicationContext(),
											progressListener);
									videoAuthApi.set_queueRequestListener(fileQueue);
									videoAuthApi.setId(fieldResponse.getField_id());
									videoAuthApi.setApiType("upload video");
									
									// A fresh checksum is stored both on the field response and on
									// the job, tying the queued upload to the field state it was
									// built from.
									String checkSum = RGUtility.getCheckSum();
									fieldResponse.setCheckSum(checkSum);
									videoAuthApi.setCheckSum(checkSum );
									// The request is configured with the project, activity, field
									// and response ids and the full field list before the job is
									// added to the queue.
									videoAuthApi.getVideAuthParam(RGAppUtility.getSelectedProjectId(), Integer.toString(assignment.getResponse().getActivity_id()),fResponse,fieldResponse.getField_id(),Integer.toString(assignment.getResponse().getId()));
									
									Log.i("QUEUE WALK" ,"kUploadVideoApi");
									fileQueue.addTask(videoAuthApi);
									Log.i("operation queue size >>", String.valueOf(fileQueue.size()));
								}else if(RGConstants.TYPE_IMAGE.equals(fieldResponse.getUploadType()) ||
										( fieldResponse.getStatus() != null && fieldResponse.getStatus().equals("uploading image"))){
									Log.i("QUEUE WALK" ,RGConstants.TYPE_IMAGE);

									/**
									 * check all the previous operations in the queue for the same field id.
									 * A running one has its response discarded, the others are removed from the queue
									 */
									fieldResponse.setUploadType("nil");
									// Image fields follow the same marking and superseding as
									// video; the constant-first equals above tolerates a null
									// upload type.
									fieldResponse.setStatus("uploading image");

									chachedPhotoRequest = new RGOperationFileQueue(GarbeTraApp.getSharedApplication().getApplicationContext(),queueListener);

									for (RGBaseApi baseApi : fileQueue) {
										if(baseApi.getId() == fieldResponse.getField_id()){
											if(baseApi._isExecuting){
												baseApi._discardResponse = true;	
											}else{
												chachedPhotoRequest.add(baseApi);
											}
										}
									}

									Log.i("operation queue size >>", String.valueOf(chachedPhotoRequest.size()));
									fileQueue.removeAll(chachedPhotoRequest);

									// The field body is split into photo entries. Each entry whose
									// status is "uploading image" gets its own upload job, and all
									// of these share the field id as job id, so the next walk
									// removes or discards them together.
									ArrayList<PhotoBody> photoBodies =   RGUtility.toPhotoBody(fieldResponse.getBody());

									for (PhotoBody photoBody : photoBodies) {
										if(photoBody.getStatus().equals("uploading image")){

											RGUploadPhotoApi uploadPhotoApi = new RGUploadPhotoApi(null,
													null, 
													GarbeTraApp.getSharedApplication().getApplicationContext());

											uploadPhotoApi.uploadPhoto(
													photoBody.getFilePath(),
													RGAppUtility.getSelectedProjectId(),
													assignment.getResponse_id(),
													fieldResponse.getField_id(),
													progressListener);	

											uploadPhotoApi.set_queueRequestListener(fileQueue);
											uploadPhotoApi.setId(fieldResponse.getField_id());
											String checkSum = RGUtility.getCheckSum();
											photoBody.setCheckSum(checkSum);
											uploadPhotoApi
													.setCheckSum(checkSum);
											uploadPhotoApi.setApiType("upload photo");
											Log.i("QUEUE WALK" ,"uploadPhotoApi");

											fileQueue.addTask(uploadPhotoApi);

										}
									}
									// The entries, now carrying their new checksums, are written
									// back as the field body.
									fieldResponse.setBody(photoBodies);

								}
							}

						}

					}

				}else if (assignment.getState().equals("pending draft")){
					Log.i("QUEUE WALK" ,"kStatsPendingDraft");
					// Passing isDraft true here, and false for "pending submit", is the only
					// difference between the two put-response calls.
					callPutResponseApi(operationQueue, assignment, true);
				}else if(assignment.getState().equals("pending submit")){
					Log.i("QUEUE WALK" ,"--" + "kStatsPendingSubmit");
					callPutResponseApi(operationQueue, assignment, false);
				}
			}

		}
	}
	private void  callPutResponseApi(RGOperationQueue operationQueue,
			Assignment assignment, boolean isDraft){
		Log.i("QUEUE WALK" ,"callPutResponseApi");
		PutFieldResponse putResponseArray = new PutFieldResponse();
		// The assignment must have a response, since its field responses are copied into the
		// request body here.
		putResponseArray.copy(assignment.getResponse().getField_responses());
		RGOperationQueue  chachedPutResponseRequest =  new RGOperationQueue(GarbeTraApp.getSharedApplication().getApplicationContext());

		/**
		 * check all the previous put response operations in the queue for the same response id.
		 * A running one has its response discarded, the others are removed from the queue
		 */
		for (RGBaseApi baseApi : operationQueue) {
			// Matching on both response id and api type leaves other job types with the same
			// numeric id untouched.
			if(baseApi.getId() == assignment.getResponse_id() && baseApi.getApiType().equals("put Response")){
				if(baseApi._isExecuting){
					baseApi._discardResponse = true;
				}else{					
					chachedPutResponseRequest.add(baseApi);
				}}
		}
		
		// Removal happens after the loop, using the jobs gathered in the separate queue object.
		operationQueue.removeAll(chachedPutResponseRequest);
		
		RGPutResponseApi putResponseApi = new RGPutResponseApi(null, 
				null , 
				GarbeTraApp.getSharedApplication().getApplicationContext());
		
		putResponseApi.set_queueRequestListener(operationQueue);
		// The job id is the response id, which is the key the loop above uses to supersede this
		// job on a later call.
		putResponseApi.setId(assignment.getResponse_id());
		putResponseApi.setApiType("put Response");
		
		putResponseApi.putResponse(RGAppUtility.getSelectedProjectId(), 
				Long.toString(assignment.getId()), 
				Integer.toString(assignment.getResponse_id()),
				isDraft,
				putResponseArray, 
				assignment);
		
		Log.i("QUEUE WALK" ,"kPutResponseApi");
		operationQueue.addTask(putResponseApi);
	}

	public Response  getResponse(int prjID,int missionID){
		// The project must be cached, because a null from getProject throws here. Unlike
		// getAssignment, a missionID of 0 matches the first assignment whose response id is 0 and
		// returns its response, which may be null.
		ArrayList<Assignment> dashboardAssignmentList = getProject(prjID).getAssignmentList();
		for (Assignment assignment : dashboardAssignmentList) {
			if(assignment.getResponse_id() == missionID){
				return assignment.getResponse();
			}else if(assignment.getResponse_id() == 0){
				if(assignment.getResponse() != null){
					if(assignment.getResponse().getId() ==  missionID){
						return assignment.getResponse();
					}
				}

			}
		}

		return null;
	}
	public RGStatsResponseBean getStatsResponse() {
		return statsResponse;
	}
	
	public void setStatsResponse(RGStatsResponseBean statsResponse) {
		this.statsResponse = statsResponse;
	}
	/**
	 * These are plain counters that start at 0; this class only stores and returns them.
	 */
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	
}
